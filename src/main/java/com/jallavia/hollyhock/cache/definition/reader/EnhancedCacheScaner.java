/*
 * Declares a scan over base packages that returns the cache definitions found, keyed by name.
 */
package com.jallavia.hollyhock.cache.definition.reader;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;

import java.util.Map;

/**
 * scan the enhance cache
 */
public interface EnhancedCacheScaner {
	
	public Map<String,CacheDefinitionImpl<?>> scan(String... basePackages);
	
}
