/*
 * Read-only view returning each stored cache definition mapped to its status value.
 */
package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;

import java.util.Map;

/**
 * 	缓存配置信息注册中心相关(读取缓存定义)
 *
 */
public interface RegistryReader {
	
	Map<CacheDefinitionImpl<?>, Integer> read();
}
