/*
 * Registers listeners and offers fire methods for key-to-primary-key change, primary-key removal
 * and clear events, the three kinds a CrudKeyPKDataChangeListener handles.
 */
package com.jallavia.hollyhock.cache.processor;

import java.util.Collection;
import java.util.Set;

public interface CrudKeyPKDataChangeSource<CacheDTO> {
	void addListener(CrudKeyPKDataChangeListener<CacheDTO> listener);
	void removeListener(CrudKeyPKDataChangeListener<CacheDTO> listener);
	void firePKRemoveEvent(String key, Set<String> keys);
	void fireDataClearEvent();
	Collection<CrudKeyPKDataChangeListener<CacheDTO>> getListeners();
	void fireDataChangeEvent(String key, Set<String> keys);
}
