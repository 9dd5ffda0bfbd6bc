/*
 * Declares the single step that turns parameter groups into a holder of primary-key strings,
 * possibly failing with CrudException.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.processor.CrudException;

import java.util.Collection;

public interface PrimaryKeyResultCreator {
	PrimaryKeyResultHolder createPrimaryKeyResult(
			Collection<ParameterGroup> parameters) throws CrudException;

}
