/*
 * Local key-value processor with no index definition, built by passing null for it to the parent.
 * Plain key-based get, put, remove and clear are inherited unchanged. Lookup by parameters and the
 * existence check always throw CrudException, whether or not L2 is enabled, because no index is
 * available to answer them.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;
import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 本地无索引的KeyValue缓存处理器
 * 
 */
public class LocalNullIndexKeyValueCrudProcessor<CacheDTO> extends LocalKeyValueCrudProcessor<CacheDTO> {

	protected LocalNullIndexKeyValueCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition,
			CacheKeyGenerator localCacheKeyGenerator) {
		// Index definition is null here, so every inherited path that uses it must stay
		// overridden.
		super(cacheDefinition, null, localCacheKeyGenerator);
	}

	@Override
	public List<CacheDTO> getValueByParameters(List<IndexKeyHolder> indexKeyHolderList)
			throws CrudException {
		throw new CrudException("can not get value by parameter in null index cache!");
	}

	@Override
	public List<String> getKeyByParameters(List<IndexKeyHolder> indexKeyHolderList)
			throws CrudException {
		throw new CrudException("can not get value by parameter in null index cache!");
	}
	
	@Override
	public Set<String> getExistsKeys(Collection<String> keys) throws CrudException {
		// Unlike the parent, this does not fall back to L2; it always fails.
		throw new CrudException("can not get get exists keys by parameter in null index cache!");
	}
	public static <CacheDTO> LocalNullIndexKeyValueCrudProcessor<CacheDTO> newInstance(CacheDefinitionImpl<CacheDTO> cacheDefinition,
			CacheKeyGenerator localCacheKeyGenerator) {
		return new LocalNullIndexKeyValueCrudProcessor<CacheDTO>(cacheDefinition, localCacheKeyGenerator);
	}
}
