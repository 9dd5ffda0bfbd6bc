/*
 * Base contract for a named, typed cache store that can be cleared and exposes its key generator.
 */
package com.jallavia.hollyhock.cache.processor;

import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;

public interface CrudProcessor<CacheDTO> {
	public static final String encode = "UTF-8";

	String getName();

	Class<CacheDTO> getType();

	void clear() throws CrudException;

	CacheKeyGenerator getKeyGenerator();
}
