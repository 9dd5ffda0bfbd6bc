/*
 * Chooses and wires CRUD processors for a cache definition, putting an in-memory processor in
 * front of one from a second-level factory. When the local cache is disabled, the second-level
 * processor is returned as is. Otherwise a local processor is built and subscribed to the given
 * change source. If the second-level cache is enabled, that processor is also given a second-level
 * processor to delegate to. The factory must be set before any call that reaches it.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.processor.CrudKeyPKDataChangeSource;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactory;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactoryWrapper;
import com.jallavia.hollyhock.cache.processor.KeyPKCrudProcessor;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;

public class LocalCrudProcessorFactoryWrapper  implements CrudProcessorFactoryWrapper {

	/**
	 * Supplies the second-level processors. It is read whenever the local cache is disabled or the
	 * second-level cache is enabled.
	 */
	protected CrudProcessorFactory l2CrudProcessorFactory;

	public CrudProcessorFactory getCrudProcessorFactory() {
		return l2CrudProcessorFactory;
	}

	public void setCrudProcessorFactory(CrudProcessorFactory l2CrudProcessorFactory) {
		this.l2CrudProcessorFactory = l2CrudProcessorFactory;
	}
	
	
	public <CacheDTO> KeyPKCrudProcessor<CacheDTO> getKeyPKCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition
			, IndexDefinition indexDefinition, CrudKeyPKDataChangeSource<CacheDTO> source) {
		
		if (!cacheDefinition.isEnabledLocalCache()) {
			return l2CrudProcessorFactory.getKeyPKCrudProcessor(cacheDefinition,indexDefinition, source);
		}
		
		// Each local processor gets its own new SimpleCacheKeyGenerator. Attaching a second-level
		// processor below replaces it with that processor's generator.
		LocalKeyPKCrudProcessor<CacheDTO> localKeyPKCrudProcessor = LocalKeyPKCrudProcessor.newInstance(cacheDefinition,indexDefinition,new SimpleCacheKeyGenerator());
		if(source!=null) {
			source.addListener(localKeyPKCrudProcessor);
		}
		if(cacheDefinition.isEnabledL2Cache()) {
			// With no external source, the local processor itself is passed to the second-level
			// processor as its change source. When the local cache is on and the second-level
			// cache is off, no second-level processor is attached and writes stay local.
			localKeyPKCrudProcessor.setL2KeyPKCrudProcessor(l2CrudProcessorFactory.getKeyPKCrudProcessor(cacheDefinition,
					indexDefinition,source==null?localKeyPKCrudProcessor:source));
		}
		return localKeyPKCrudProcessor;
	}

	
	public <CacheDTO> KeyValueCrudProcessor<CacheDTO> getKeyValueCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition
			, IndexDefinition indexDefinition, CrudKeyValueDataChangeSource<CacheDTO> source) {
		
		if (!cacheDefinition.isEnabledLocalCache()) {
			return l2CrudProcessorFactory.getKeyValueCrudProcessor(cacheDefinition,indexDefinition, source);
		}
		
		LocalKeyValueCrudProcessor<CacheDTO> keyValueCrudProcessor = LocalKeyValueCrudProcessor.newInstance(cacheDefinition,indexDefinition,new SimpleCacheKeyGenerator());
		if(source!=null) {
			source.addListener(keyValueCrudProcessor);
		}
		if(cacheDefinition.isEnabledL2Cache()) {
			keyValueCrudProcessor.setL2KeyValueCrudProcessor(l2CrudProcessorFactory.getKeyValueCrudProcessor(cacheDefinition,
					indexDefinition,source==null?keyValueCrudProcessor:source));
		}
		return keyValueCrudProcessor;
	}
	
	
	public <CacheDTO> KeyValueCrudProcessor<CacheDTO> getNullIndexKeyValueCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition
			,CrudKeyValueDataChangeSource<CacheDTO> source) {
		
		if (!cacheDefinition.isEnabledLocalCache()) {
			return l2CrudProcessorFactory.getNullIndexKeyValueCrudProcessor(cacheDefinition, source);
		}
		
		LocalNullIndexKeyValueCrudProcessor<CacheDTO> keyValueCrudProcessor = LocalNullIndexKeyValueCrudProcessor.newInstance(cacheDefinition,new SimpleCacheKeyGenerator());
		if(source!=null) {
			source.addListener(keyValueCrudProcessor);
		}
		// Same wiring as the indexed variants, but without an index definition.
		if(cacheDefinition.isEnabledL2Cache()) {
			keyValueCrudProcessor.setL2KeyValueCrudProcessor(l2CrudProcessorFactory.getNullIndexKeyValueCrudProcessor(cacheDefinition,
					source==null?keyValueCrudProcessor:source));
		}
		return keyValueCrudProcessor;
	}

}
