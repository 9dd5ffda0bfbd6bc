package com.jallavia.hollyhock.cache.loader;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.processor.CrudException;

/**
 * 声明cache加载数据的接口
 */
public interface DataLoader<CacheDTO> {

	/**
	 * 加载的cache
	 */
	public CacheInstance<CacheDTO> getCache();

	/**
	 * 重新加载CACHE
	 * 
	 * @throws CacheLoadException
	 * @throws CrudException
	 */
	public void reload() throws CacheLoadException, CrudException;

}
