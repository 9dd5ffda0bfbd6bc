/*
 * Contract for a string-keyed cache of CacheDTO rows with a primary-key index, key-PK and
 * key-value indexes, and a separate processor set through setNullIndexValueCrudProcessor. Callers
 * fill it with put lists, remove rows in lists, and query it by column values or parameter lists,
 * each query giving a ResultHolder. The cache can also be marked as entirely loaded and report
 * whether L2 is enabled.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.structure.KeyPKIndex;
import com.jallavia.hollyhock.cache.structure.KeyValueIndex;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EnhancedCache<CacheDTO> extends Cache<String, CacheDTO> {
	boolean isCacheHit(List<Parameter> parameters);
	CacheDefinitionImpl<CacheDTO> getCacheDefinition();
	ResultHolder<CacheDTO> get(Map<String, String> columnsWithValues);
	ResultHolder<CacheDTO> get(List<Parameter> parameters);
	void put(List<CacheDTO> rs) throws CacheStatusException, CrudException;
	void remove(List<CacheDTO> rs) throws CacheStatusException, CrudException;
	boolean isEntireLoad();
	KeyValueIndex<CacheDTO> getPk();
	Collection<KeyValueIndex<CacheDTO>> getKeyValueIndexs();
	Collection<KeyPKIndex<CacheDTO>> getKeyPKIndexs();
	void put(List<CacheDTO> rs, boolean setNew) throws CrudException, CacheStatusException;
	void setEntireLoad(boolean entireLoad);
	void setNullIndexValueCrudProcessor(KeyValueCrudProcessor<CacheDTO> nullIndexValueCrudProcessor);
	void setPk(KeyValueIndex<CacheDTO> pk);
	void addKeyPKIndex(KeyPKIndex<CacheDTO> keyPKIndex);
	void addKeyValueIndex(KeyValueIndex<CacheDTO> keyValueIndex);
	boolean isEnabledL2Cache();
}
