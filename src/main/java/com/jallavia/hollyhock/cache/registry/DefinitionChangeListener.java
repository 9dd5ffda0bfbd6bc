package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;

import java.util.Collection;

/**
 * 	配置变更监听器
 *
 */
public interface DefinitionChangeListener {
	/**
	 * 获取可用的缓存名称
	 * @return
	 */
	Collection<String> getAvailableCacheNames();
	/**
	 * 配置变更处理
	 * @param cacheName
	 * @param newDefinition
	 * @throws Exception
	 */
	void handleDefinitionChanged(String cacheName, CacheDefinitionImpl<?> newDefinition) throws Exception;
	/**
	 * 配置删除处理
	 * @param cacheName
	 * @throws Exception
	 */
	void handleDefinitionDeleted(String cacheName) throws Exception;
	/**
	 * 配置创建处理
	 * @param name
	 * @param newDefinition
	 * @return
	 * @throws Exception
	 */
	boolean handleDefinitionCreated(String name, CacheDefinitionImpl<?> newDefinition) throws Exception;
}
