/*
 * An unchecked exception for parameter errors that passes only a message to
 * CacheUncheckedException.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;

public class ParameterException extends CacheUncheckedException {

	private static final long serialVersionUID = 1L;

	public ParameterException(String msg) {
		super(msg);
	}
}
