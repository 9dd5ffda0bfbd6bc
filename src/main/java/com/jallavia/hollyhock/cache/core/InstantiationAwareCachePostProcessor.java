package com.jallavia.hollyhock.cache.core;

/**
 * Callback invoked for a cache instance after it has been instantiated.
 */
public interface InstantiationAwareCachePostProcessor<DataDTO> {

	/**
	 * @param cacheInstance
	 *            the instantiated cache instance
	 */
	boolean postProcessorAfterInstantiation(CacheInstance<DataDTO> cacheInstance);

}
