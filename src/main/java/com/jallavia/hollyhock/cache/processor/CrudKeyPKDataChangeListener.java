/*
 * Receives key-to-primary-key change, removal and clear events.
 */
package com.jallavia.hollyhock.cache.processor;

import java.util.Set;

public interface CrudKeyPKDataChangeListener<CacheDTO> {
	void handleKeyPKChanged(String key, Set<String> keys);
	void handlePKRemove(String key, Set<String> keys);
	void handleDataClear();
}
