/*
 * Builds CRUD processors from a cache definition: a key-to-primary-key processor and a key-value
 * processor for a given index, and a key-value processor for a cache with no index. Each method
 * also takes the change source for that processor's events.
 */
package com.jallavia.hollyhock.cache.processor;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;

public interface CrudProcessorFactory {
	<CacheDTO> KeyPKCrudProcessor<CacheDTO> getKeyPKCrudProcessor(
			CacheDefinitionImpl<CacheDTO> cacheDefinition,
			IndexDefinition indexDefinition,
			CrudKeyPKDataChangeSource<CacheDTO> changeSource);

	<CacheDTO> KeyValueCrudProcessor<CacheDTO> getKeyValueCrudProcessor(
			CacheDefinitionImpl<CacheDTO> cacheDefinition,
			IndexDefinition indexDefinition,
			CrudKeyValueDataChangeSource<CacheDTO> changeSource);

	<CacheDTO> KeyValueCrudProcessor<CacheDTO> getNullIndexKeyValueCrudProcessor(
			CacheDefinitionImpl<CacheDTO> cacheDefinition,
			CrudKeyValueDataChangeSource<CacheDTO> changeSource);
}
