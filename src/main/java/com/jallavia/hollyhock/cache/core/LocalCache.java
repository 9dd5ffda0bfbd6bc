/*
 * Contract for a local cache instance that is also a data-change event source, adding whole-cache
 * reads, a bulk load from L2 and a one-way initialized flag.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;

import java.util.Map;

public interface LocalCache<CacheDTO> extends CacheInstance<CacheDTO>, CrudKeyValueDataChangeSource<CacheDTO> {
	void setKeyValueDataChangeSource(CrudKeyValueDataChangeSource<CacheDTO> keyValueDataChangeSource);
	Map<String, CacheDTO> getAll() throws CrudException;
	void loadAllfromL2Cache() throws CrudException;
	void initialized();
	boolean isInitialized();
}
