/*
 * Stores each cache definition's integer status in its ZooKeeper status node and forwards changes
 * of that node to StatusListener callbacks. Paths come from the owning factory's
 * getCacheStatusPath, so writers and watchers use the same node. listenerMap keeps one ZooKeeper
 * subscription per definition. Adding a listener subscribes the new one before the old one is
 * unsubscribed, and removing a listener unsubscribes the stored one.
 */
package com.jallavia.hollyhock.cache.registry.zookeeper;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.registry.StatusListener;
import com.jallavia.hollyhock.cache.registry.StatusRegistry;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.I0Itec.zkclient.IZkDataListener;

public class ZookeeperStatusRegistry implements StatusRegistry {

	protected ZookeeperClient zkClient;
	protected ZookeeperRegistryFactory registryFactory;
	protected SysApplicationInfo applicationInfo;
	/**
	 * Keyed by definition, so lookups depend on CacheDefinitionImpl equality. A ConcurrentHashMap
	 * lets add and remove run from different threads.
	 */
	protected Map<CacheDefinitionImpl<?>, IZkDataListenerImpl> listenerMap =
			new ConcurrentHashMap<CacheDefinitionImpl<?>, IZkDataListenerImpl>();

	class IZkDataListenerImpl implements IZkDataListener {

		private StatusListener listener;

		public IZkDataListenerImpl(StatusListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleDataChange(String dataPath, Object data)
				throws Exception {
			// Data that changes to null is routed to handleDataDeleted, which does nothing. The
			// listener is therefore never called with null, and the cast below never sees null.
			if (data == null) {
				this.handleDataDeleted(dataPath);
				return;
			}
			// The cast assumes the node holds an Integer, as notify writes it. Any other stored
			// type throws ClassCastException here.
			this.listener.handleStatusChanged((Integer) data);
		}

		@Override
		public void handleDataDeleted(String dataPath) throws Exception {
		}
	}

	public static ZookeeperStatusRegistry newInstance(SysApplicationInfo applicationInfo,
			ZookeeperClient zkClient,
			ZookeeperRegistryFactory registryFactory) {
		return new ZookeeperStatusRegistry(applicationInfo, zkClient, registryFactory);
	}

	private ZookeeperStatusRegistry(SysApplicationInfo applicationInfo, ZookeeperClient zkClient,
			ZookeeperRegistryFactory registryFactory) {
		this.zkClient = zkClient;
		this.applicationInfo = applicationInfo;
		this.registryFactory = registryFactory;
	}

	@Override
	public void notify(CacheDefinitionImpl<?> definition, int status) {
		String statusPath = registryFactory.getCacheStatusPath(definition);
		this.zkClient.writeData(statusPath, new Integer(status));
	}

	@Override
	public void addStatusListener(CacheDefinitionImpl<?> cacheDefinition, StatusListener listener) {
		String statusPath = registryFactory.getCacheStatusPath(cacheDefinition);
		IZkDataListenerImpl listenerImpl = new IZkDataListenerImpl(listener);
		this.zkClient.subscribeDataChanges(statusPath, listenerImpl);
		// The new subscription is active before the replaced one is dropped. For a short time a
		// change can reach both listeners, but none is missed.
		IZkDataListenerImpl replaced = this.listenerMap.put(cacheDefinition, listenerImpl);
		if (replaced != null) {
			this.zkClient.unsubscribeDataChanges(statusPath, replaced);
		}
	}

	@Override
	public void removeStatusListener(CacheDefinitionImpl<?> cacheDefinition) {
		String statusPath = registryFactory.getCacheStatusPath(cacheDefinition);
		// The entry is taken out of the map first, so a later add for the same definition finds
		// nothing to unsubscribe.
		IZkDataListenerImpl listenerImpl = this.listenerMap.remove(cacheDefinition);
		this.zkClient.unsubscribeDataChanges(statusPath, listenerImpl);
	}
	@Override
	public int getStatus(CacheDefinitionImpl<?> cacheDefinition) {
		String statusPath = registryFactory.getCacheStatusPath(cacheDefinition);
		// Unboxing the result throws NullPointerException when the node has no data.
		return (Integer) this.zkClient.getData(statusPath);
	}


	public ZookeeperClient getZkClient() {
		return zkClient;
	}

	public void setZkClient(ZookeeperClient zkClient) {
		this.zkClient = zkClient;
	}



	public ZookeeperRegistryFactory getRegistryFactory() {
		return registryFactory;
	}

	public void setRegistryFactory(ZookeeperRegistryFactory registryFactory) {
		this.registryFactory = registryFactory;
	}

}
