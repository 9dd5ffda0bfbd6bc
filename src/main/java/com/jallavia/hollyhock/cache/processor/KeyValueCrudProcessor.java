/*
 * Stores cache objects under string keys, with single and batch reads, an existence check over
 * many keys, lookups by index key holders, writes that serialize values, and removals.
 */
package com.jallavia.hollyhock.cache.processor;

import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface KeyValueCrudProcessor<CacheDTO> extends CrudProcessor<CacheDTO>{

    CacheDTO get(String key) throws CrudException;

    Set<String> getExistsKeys(Collection<String> keys) throws CrudException;

    List<CacheDTO> get(List<String> keys) throws CrudException;

    /**
     * The two index lookups take the same holders; one returns the stored objects, the other only
     * their keys.
     */
    List<CacheDTO> getValueByParameters(List<IndexKeyHolder> indexKeyHolderList) throws CrudException;
    List<String> getKeyByParameters(List<IndexKeyHolder> indexKeyHolderList) throws CrudException;

    void putAndSerialize(Map<String, CacheDTO> keyValues) throws CrudException;

    void putAndSerialize(String key, CacheDTO value) throws CrudException;

	void remove(Collection<String> keys) throws CrudException;

	void remove(String key) throws CrudException;

	Map<String, CacheDTO> getAll() throws CrudException;
}
