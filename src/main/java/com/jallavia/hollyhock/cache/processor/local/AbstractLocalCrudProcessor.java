/*
 * Holds the state shared by local CRUD processors: the cache definition, an optional index
 * definition, the key generator and a display name. Subclasses reach these through protected
 * fields and may replace most of them later through the setters.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;

public class AbstractLocalCrudProcessor<CacheDTO> {
	protected String name;
	protected CacheDefinitionImpl<CacheDTO> cacheDefinition;
	protected CacheKeyGenerator localCacheKeyGenerator;
	protected IndexDefinition indexDefinition;
	
	protected AbstractLocalCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition,IndexDefinition indexDefinition,CacheKeyGenerator localCacheKeyGenerator){
		this.cacheDefinition = cacheDefinition;
		this.indexDefinition = indexDefinition;
		// The name comes from the index definition when one is given and falls back to the cache
		// definition's name otherwise. It is set only here and has no setter, so subclasses assign
		// the field directly.
		if(indexDefinition!=null) {
			this.name = indexDefinition.getName();
		}else {
			this.name = cacheDefinition.getName();
		}
		this.localCacheKeyGenerator = localCacheKeyGenerator;
	}

	public CacheDefinitionImpl<CacheDTO> getCacheDefinition() {
		return cacheDefinition;
	}

	public void setCacheDefinition(CacheDefinitionImpl<CacheDTO> cacheDefinition) {
		this.cacheDefinition = cacheDefinition;
	}

	public CacheKeyGenerator getLocalCacheKeyGenerator() {
		return localCacheKeyGenerator;
	}

	public void setLocalCacheKeyGenerator(CacheKeyGenerator localCacheKeyGenerator) {
		this.localCacheKeyGenerator = localCacheKeyGenerator;
	}

	public IndexDefinition getIndexDefinition() {
		return indexDefinition;
	}

	public void setIndexDefinition(IndexDefinition indexDefinition) {
		this.indexDefinition = indexDefinition;
	}

	public String getName() {
		return name;
	}
	
	
	

}
