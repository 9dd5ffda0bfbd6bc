/*
 * Lets a local cache processor refill its in-memory contents from its second-level cache.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.processor.CrudException;

public interface LocalCacheLoadAllFromL2Cache {
	public void loadAllfromL2Cache(LocalCache<?> cache) throws CrudException;
}
