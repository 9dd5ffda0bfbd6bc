/*
 * Eagerly created singleton whose getContainer always returns the GlobalContainer singleton, typed
 * as the Container interface.
 */
package com.jallavia.hollyhock.cache.container;

public final class ContainerHolder {

	private static ContainerHolder instance = new ContainerHolder();
	
	private Container container;
	
	private ContainerHolder() {
		this.container = GlobalContainer.getInstance();
	}
	
	public static ContainerHolder getInstance() {
		return instance;
	}
	
	public Container getContainer() {
		return container;
	}
}
