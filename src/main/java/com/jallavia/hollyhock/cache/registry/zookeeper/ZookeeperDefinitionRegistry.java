/*
 * Stores cache definitions as ZooKeeper nodes under the application's path. Each node holds the
 * serialized definition and has a status child node holding an integer. read rebuilds the
 * definition-to-status map from those nodes, while doRegister and doUnregister write or delete
 * them. The subscribe methods attach a child watch on the application path plus one data watch per
 * cache name, and forward creations, changes and deletions to a DefinitionChangeListener. The
 * ZookeeperClient must be set, as newInstance does, before any of these run.
 */
package com.jallavia.hollyhock.cache.registry.zookeeper;

import com.jallavia.hollyhock.cache.common.Constants;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.registry.AbstractDefinitionRegistry;
import com.jallavia.hollyhock.cache.registry.DefinitionChangeListener;
import com.jallavia.hollyhock.cache.registry.RegistryFactory;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkDataListener;

/**
 * zookeeper 读写配置
 *
 */
public class ZookeeperDefinitionRegistry extends AbstractDefinitionRegistry {
	
	private static Logger logger = LoggerFactory.getLogger(ZookeeperDefinitionRegistry.class);
	
	protected ZookeeperClient zkClient;
	
	/**
	 * Created once by the first doSubscribeChildChanges call and reused afterwards, so it stays
	 * bound to the listener given that first time.
	 */
	protected IZkChildListener childListener;
	
	/**
	 * One data watch per cache name. Entries are added but not removed here, so each name keeps
	 * the listener bound on its first subscription.
	 */
	protected final ConcurrentHashMap<String, IZkDataListener> definitionChangeListeners = new ConcurrentHashMap<String, IZkDataListener>();
	
	
	public static ZookeeperDefinitionRegistry newInstance(
			RegistryFactory factory, SysApplicationInfo applicationInfo, ZookeeperClient zkClient){
		ZookeeperDefinitionRegistry registry = new ZookeeperDefinitionRegistry(factory, applicationInfo);
		registry.setZkClient(zkClient);
    	
    	return registry;
    }
	
	public ZookeeperDefinitionRegistry(RegistryFactory factory, SysApplicationInfo applicationInfo) {
		super(factory, applicationInfo);
	}
	
	
	@Override
	public void clear() {
		// Deletes the application path together with every definition and status node under it;
		// deleteRecursive ignores a missing path.
		zkClient.deleteRecursive(factory.getApplicationInfoPath(applicationInfo));
	}


	@Override
	public Map<CacheDefinitionImpl<?>, Integer> read() {
		// getChildren creates the path if it is absent, so an application with nothing registered
		// yields an empty map instead of an error.
		List<String> definitionPathList = zkClient.getChildren(factory.getApplicationInfoPath(applicationInfo));
		Map<CacheDefinitionImpl<?>, Integer> definitionMap = new HashMap<CacheDefinitionImpl<?>, Integer>(definitionPathList.size());
	    for (String path : definitionPathList) {
	    	CacheDefinitionImpl<?> definition = null;
	    	try {
				// Any RuntimeException while reading or deserializing a node, or while resolving
				// its type with the class loader, is logged and skips only that entry.
				definition = (CacheDefinitionImpl<?>)zkClient.getData(factory.getFullPath(path, applicationInfo), true);
				if (!definition.generateCacheTypeByName(this.classLoader)) {
					logger.info("cann't generate cacheType by cacheTypeName【"+ definition.getCacheTypeName() +"】 in cache【"+ definition.getName() +"】");
					continue;
				}
			} catch (RuntimeException e) {
				logger.info("get definition from path【" + path + "】 error:" + e.getMessage());
				continue;
			}
	    	// The status child may be missing; the true flag then puts a null status into the map.
	    	Integer status = (Integer)zkClient.getData(
	    			factory.getFullPath(path, applicationInfo) + "/" + Constants.REGISTRY_STATUS_NODE_NAME, true);
	    	if (definition != null) {
				definitionMap.put(definition, status);
			}
	    	
	    }
		return definitionMap;
	}

	@Override
	protected void doRegister(CacheDefinitionImpl<?> definition) {
		String path = factory.getDefinitionPath(definition);
		if (zkClient.exists(path)) {
			// Overwrites an existing node in place, which fires data watches rather than child
			// watches.
			zkClient.writeData(path, definition);
		} else {
			// 节点与定义一起创建, 子节点监听读到的总是完整的定义
			zkClient.create(factory.getApplicationInfoPath(definition.getApplicationInfo()), false);
			// The parent created just above is the definition's own application path, which can
			// differ from this registry's applicationInfo.
			zkClient.createPersistent(path, definition);
		}
		String statusPath = path + "/" + Constants.REGISTRY_STATUS_NODE_NAME;
		if (!zkClient.exists(statusPath)) {
			zkClient.create(statusPath, false);
		}
		// Each register resets the status to 0, whatever value a previous registration left.
		zkClient.writeData(statusPath, new Integer(0));
		logger.info("definition【" + definition.getName() + "】is registered");
	}

	@Override
	protected void doUnregister(CacheDefinitionImpl<?> definition) {
		String path = factory.getDefinitionPath(definition);
		// The recursive delete also removes the status child node.
		zkClient.deleteRecursive(path);
		logger.info("definition【" + definition.getName() + "】is unregistered");
	}
	
	protected void doSubscribeChildChanges(final DefinitionChangeListener listener) {
		logger.debug("doSubscribeChildChanges::::: ");
		if (childListener == null) {
			childListener = new IZkChildListener() {
				// Fires on any change to the child list and offers every current child, not only
				// new ones; the return value of handleDefinitionCreated decides which are treated
				// as created.
				public void handleChildChange(String parentPath, List<String> currentChilds) throws Exception {
					// the application's path was deleted: no definitions left to create
					if (currentChilds == null) {
						return;
					}
					for(String cachePath : currentChilds) {
						CacheDefinitionImpl<?> definition = (CacheDefinitionImpl<?>)zkClient.getData(parentPath + "/" + cachePath);
						if (listener.handleDefinitionCreated(cachePath, definition)) {
							// Resolves the cache type only for accepted definitions, then watches
							// data at a path built from the definition name rather than cachePath.
							definition.generateCacheTypeByName(classLoader);
							logger.debug("listener.handleDefinitionCreated::::: definition【" + definition.getName() + "】");
							doSubscribeDefinitionChanges(definition.getName(), listener);
							// Subscribes the shared child watch on the application path again
							// after each accepted creation.
							doSubscribeChildChanges(listener);
						}
					}
				}
			};
        }
		zkClient.subscribeChildChanges(factory.getApplicationInfoPath(applicationInfo), childListener);
    }
	
	
	protected void doSubscribeDefinitionChanges(final String cacheName, final DefinitionChangeListener listener) {
		logger.debug("doSubscribeDefinitionChanges:::::   cache【" + cacheName + "】");
		IZkDataListener dataListener = definitionChangeListeners.get(cacheName);
		logger.debug("dataListener::::: " + dataListener);
		// Check then putIfAbsent: if two threads race, the loser adopts the stored listener, so
		// both subscribe the same listener object for the name.
		if (dataListener == null) {
			dataListener = new IZkDataListener() {
				public void handleDataChange(String dataPath, Object data) throws Exception {
					listener.handleDefinitionChanged(cacheName, (CacheDefinitionImpl<?>)data);
					// Subscribes again after each change; the map lookup returns this same
					// listener object for the path.
					doSubscribeDefinitionChanges(cacheName, listener);
				}
	
				public void handleDataDeleted(String dataPath) throws Exception {
					// Deletion only notifies; the map entry stays.
					listener.handleDefinitionDeleted(cacheName);
				}
			};


            IZkDataListener stored = definitionChangeListeners.putIfAbsent(cacheName, dataListener);
            if (stored != null) {
                dataListener = stored;
            }
        }
		// The watched path is the application path plus the cache name. For example, a cache named
		// orders under application path /app is watched at /app/orders.
		zkClient.subscribeDataChanges(factory.getApplicationInfoPath(applicationInfo) + "/" + cacheName, dataListener);
	}

	@Override
	protected void doSubscribe(DefinitionChangeListener listener) {
		// Child watch first, then one data watch per existing node, so nodes present now and nodes
		// added later are both covered.
		doSubscribeChildChanges(listener);
		List<String> childNameList = zkClient.getChildren(factory.getApplicationInfoPath(applicationInfo));
		for (String cacheName : childNameList) {
			doSubscribeDefinitionChanges(cacheName, listener);
		}
	}

	@Override
	protected void doUnsubscribe(DefinitionChangeListener listener) {
		// Removes the child watch and every stored data watch; the listener objects stay cached
		// for a later subscribe.
		if (childListener != null) {
			zkClient.unsubscribeChildChanges(factory.getApplicationInfoPath(applicationInfo), childListener);
		}
		for (Map.Entry<String, IZkDataListener> entry : definitionChangeListeners.entrySet()) {
            zkClient.unsubscribeDataChanges(factory.getApplicationInfoPath(applicationInfo) + "/" + entry.getKey(), entry.getValue());
        }
	}

	public ZookeeperClient getZkClient() {
		return zkClient;
	}

	public void setZkClient(ZookeeperClient zkClient) {
		this.zkClient = zkClient;
	}

}
