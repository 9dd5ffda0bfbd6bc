/*
 * Receives clear, remove, change and reload events for key-value cache entries.
 */
package com.jallavia.hollyhock.cache.processor;

public interface CrudKeyValueDataChangeListener<CacheDTO> {
	void handleDataClear();
	void handleDataRemoved(String key, CacheDTO cacheDTO);
	void handleDataChanged(String key, CacheDTO cacheDTO);
	void handleDataReload();
}
