/*
 * Declares how a cache instance is built from its definition and an initial status; the CRUD
 * processor factory is injected first so that built caches can get their processors.
 */
package com.jallavia.hollyhock.cache.factory;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactory;

/**
 * 缓存工厂接口
 */
public interface CacheFactory {

	/**
	 * 根据定义生成缓存对象
	 * 
	 * @param status 缓存的状态
	 */
	public <CacheDTO> CacheInstance<CacheDTO> getCache(
			CacheDefinitionImpl<CacheDTO> cacheDefinition,
			Status status);
	
	public void setCrudProcessorFactory(CrudProcessorFactory crudProcessorFactory);	

}
