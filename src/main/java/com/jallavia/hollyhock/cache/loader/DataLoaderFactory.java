package com.jallavia.hollyhock.cache.loader;

import com.jallavia.hollyhock.cache.core.CacheInstance;

/**
 * cache数据加载器工厂
 */
public interface DataLoaderFactory {

	/**
	 * 全量加载策略
	 */
	public final static String LOADING_STRATEGY_RELOADING = "reloading";

	/**
	 * 新增加载策略
	 */
	public final static String LOADING_STRATEGY_ADDITIONAL_LOADING = "additionalLoading";

	/**
	 * 新数据加载策略
	 */
	public final static String LOADING_STRATEGY_NEW_DATA_LOADING = "newDataLoading";

	/**
	 * 获取加载器
	 */
	public <CacheDTO> DataLoader<CacheDTO> getDataLoader(
			CacheInstance<CacheDTO> cache);

}
