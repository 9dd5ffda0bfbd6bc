/*
 * Registers listeners and offers fire methods for change, remove, clear and reload events, the
 * four kinds a CrudKeyValueDataChangeListener handles.
 */
package com.jallavia.hollyhock.cache.processor;

import java.util.Collection;

public interface CrudKeyValueDataChangeSource<CacheDTO> {
	void addListener(CrudKeyValueDataChangeListener<CacheDTO> listener);
	void removeListener(CrudKeyValueDataChangeListener<CacheDTO> listener);
	void fireDataChangeEvent(String key, CacheDTO data);
	void fireDataRemoveEvent(String key, CacheDTO data);
	void fireDataClearEvent();
	void fireReloadEvent();
	Collection<CrudKeyValueDataChangeListener<CacheDTO>> getListeners();

}
