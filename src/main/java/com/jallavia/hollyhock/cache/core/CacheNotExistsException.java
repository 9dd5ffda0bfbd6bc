/*
 * Unchecked exception for a cache that cannot be found; its message reads "cache <name> is not
 * exists!", and the Class form uses the type name.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;

public class CacheNotExistsException extends CacheUncheckedException {
	private static final long serialVersionUID = -2205483042603184348L;
	public CacheNotExistsException() {}
	public CacheNotExistsException(String cacheName) {
		super("cache "+cacheName+" is not exists!");
	}
	public CacheNotExistsException(Class<?> cacheType) {
		this(cacheType.getName());		
	}	
	
}
