/*
 * Stores, per index key, a set of primary-key strings; entries are added and removed as key-to-set
 * maps, read in bulk, and looked up through index key holders.
 */
package com.jallavia.hollyhock.cache.processor;

import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;
import com.jallavia.hollyhock.cache.structure.PrimaryKeyResultHolder;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface KeyPKCrudProcessor<CacheDTO> extends CrudProcessor<CacheDTO> {
	PrimaryKeyResultHolder getPrimaryKeyResult(List<IndexKeyHolder> indexKeyHolderList) throws CrudException;
	void removePK(Map<String, Set<String>> keyPrimaryKeysMap) throws CrudException;
	void add(Map<String, Set<String>> keyPrimaryKeysMap) throws CrudException;
	Map<String, Set<String>> getAll() throws CrudException;
}
