/*
 * Base cache definition registry that forwards each public register, unregister, subscribe and
 * unsubscribe call to a matching protected hook that subclasses implement. It keeps the factory
 * and application info given at construction, plus a class loader that starts as Spring's default
 * and can be replaced with setClassLoader.
 */
package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import org.springframework.util.ClassUtils;

/**
 * 	缓存定义注册中心抽象类
 *
 */
public abstract class AbstractDefinitionRegistry implements DefinitionRegistry {

	protected RegistryFactory factory;

	protected SysApplicationInfo applicationInfo;

	protected ClassLoader classLoader = ClassUtils.getDefaultClassLoader();

	public AbstractDefinitionRegistry(RegistryFactory factory, SysApplicationInfo applicationInfo) {
		this.factory = factory;
		this.applicationInfo = applicationInfo;
	}

	@Override
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	@Override
	public void register(CacheDefinitionImpl<?> definition) {
		// No checks are added here, so null or duplicate definitions are handled, or not, by
		// doRegister.
		doRegister(definition);
	}

	@Override
	public void unregister(CacheDefinitionImpl<?> definition) {
		doUnregister(definition);
	}

	@Override
	public void subscribe(DefinitionChangeListener listener) {
		doSubscribe(listener);
	}

	@Override
	public void unsubscribe(DefinitionChangeListener listener) {
		doUnsubscribe(listener);
	}

	protected abstract void doRegister(CacheDefinitionImpl<?> definition);

	protected abstract void doUnregister(CacheDefinitionImpl<?> definition);

	protected abstract void doSubscribe(DefinitionChangeListener listener);

	protected abstract void doUnsubscribe(DefinitionChangeListener listener);
}
