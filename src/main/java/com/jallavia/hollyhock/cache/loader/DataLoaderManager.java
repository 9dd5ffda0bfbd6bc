package com.jallavia.hollyhock.cache.loader;

import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

/**
 * 管理所有的数据加载器
 */
public interface DataLoaderManager {

	/**
	 * 重新加载指定的数据
	 * 
	 * @param applicationInfo
	 *            重新加载的application
	 * @param cacheName
	 *            重新加载的cache的name
	 * @throws CacheLoadException
	 * @throws CrudException
	 */
	public void reload(SysApplicationInfo applicationInfo, String cacheName)
			throws CacheLoadException, CrudException;

	/**
	 * 清除指定的数据
	 * 
	 * @param applicationInfo
	 *            清除的application
	 * @param cacheName
	 *            清除的cache的name
	 */
	public void clear(SysApplicationInfo applicationInfo, String cacheName)
			throws CacheLoadException, CrudException;

	/**
	 * 获取加载数据工厂
	 */
	public DataLoaderFactory getDataLoaderFactory();

}
