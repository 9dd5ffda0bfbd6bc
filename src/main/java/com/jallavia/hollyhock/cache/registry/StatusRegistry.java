/*
 * Status channel per cache definition: notify publishes a status, getStatus reads it back, and a
 * StatusListener can be attached or removed.
 */
package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;

/**
 * 缓存配置状态通知
 *
 */
public interface StatusRegistry {
	
	void notify(CacheDefinitionImpl<?> cacheDefinition, int status);
	
	void addStatusListener(CacheDefinitionImpl<?> cacheDefinition, StatusListener listener);
	
	void removeStatusListener(CacheDefinitionImpl<?> cacheDefinition);
	
	int getStatus(CacheDefinitionImpl<?> definition);
}
