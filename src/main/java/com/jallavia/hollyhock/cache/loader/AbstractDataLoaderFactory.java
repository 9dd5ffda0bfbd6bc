/*
 * Base for data loader factories; it holds a registry factory, set through its setter, for
 * subclasses to use.
 */
package com.jallavia.hollyhock.cache.loader;

import com.jallavia.hollyhock.cache.registry.RegistryFactory;

/**
 * 加载器抽象类
 */
public abstract class AbstractDataLoaderFactory implements DataLoaderFactory {

	protected RegistryFactory registryFactory;

	public RegistryFactory getRegistryFactory() {
		return registryFactory;
	}

	public void setRegistryFactory(RegistryFactory registryFactory) {
		this.registryFactory = registryFactory;
	}

}
