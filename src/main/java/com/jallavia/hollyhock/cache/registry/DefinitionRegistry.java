/*
 * Registry that stores, removes and clears cache definitions, notifies a DefinitionChangeListener
 * of changes, and reads them back through RegistryReader.
 */
package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;

/**
 * 	缓存配置信息注册中心(是缓存定义)
 *
 */
public interface DefinitionRegistry extends RegistryReader {
	
	void setClassLoader(ClassLoader classLoader);
	
	void clear();
	
	void register(CacheDefinitionImpl<?> definition);
	
	void unregister(CacheDefinitionImpl<?> definition);
	
	void subscribe(DefinitionChangeListener listener);
	
	void unsubscribe(DefinitionChangeListener listener);
}
