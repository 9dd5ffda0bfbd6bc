/*
 * Builds ZooKeeper node paths for applications, cache definitions and their status nodes. It also
 * hands out one definition registry and one status registry per application info, each created on
 * first request and cached after that. Paths follow root/productLine/group/application, and a
 * default group name is used when the group is null. Definition and status paths extend that
 * layout one and two levels further down. The zkClient must be set before a registry is requested
 * or any ZooKeeper call is made, because each new registry receives the client held at that
 * moment. getAllApplicationInfos walks the same three levels back to rebuild application infos.
 */
package com.jallavia.hollyhock.cache.registry.zookeeper;

import com.jallavia.hollyhock.cache.common.Constants;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.executor.DefaultNameGenerator;
import com.jallavia.hollyhock.cache.executor.NameGenerator;
import com.jallavia.hollyhock.cache.registry.DefinitionRegistry;
import com.jallavia.hollyhock.cache.registry.RegistryFactory;
import com.jallavia.hollyhock.cache.registry.StatusRegistry;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.util.ClassUtils;

public class ZookeeperRegistryFactory implements RegistryFactory {

	private ZookeeperClient zkClient;
	/**
	 * Returned by getRetryPeriod until setRetryPeriod replaces it; this class only stores the
	 * value and never uses it itself.
	 */
	private int retryPeriod = 10000;
	/**
	 * Volatile, so a value set through setStartUpCheck on one thread is seen by isStartUpCheck on
	 * other threads.
	 */
	private volatile boolean startUpCheck = false;
	/**
	 * Definition and status registries use separate locks, so creating one kind never waits on the
	 * creation of the other.
	 */
	private Lock cachedDefinitionRegistryLock = new ReentrantLock();
	private Lock cachedStatusRegistryLock = new ReentrantLock();
	private ConcurrentMap<SysApplicationInfo, DefinitionRegistry> cachedDefinitionRegistryMap = new ConcurrentHashMap<SysApplicationInfo, DefinitionRegistry>();
	private ConcurrentMap<SysApplicationInfo, StatusRegistry> cachedStatusRegistryMap = new ConcurrentHashMap<SysApplicationInfo, StatusRegistry>();
	/**
	 * Handed to each definition registry when it is created and to the name generator. Registries
	 * already in the cache keep the loader they were created with.
	 */
	private ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
	private NameGenerator nameGenerator = new DefaultNameGenerator(classLoader);
	
	@Override
	public String getApplicationInfoPath(SysApplicationInfo applicationInfo) {
		// Example: product line "p", null group and application "a" give ROOT/p/<default group>/a,
		// where ROOT and the default group come from Constants.
		return Constants.REGISTRY_ROOT_PATH + "/" + applicationInfo.getProductLine() + "/" + (
				applicationInfo.getApplicationGroup() == null ?
						Constants.REGISTRY_DEFAULT_REGISTRY_GROUP :
						applicationInfo.getApplicationGroup()) + "/" + applicationInfo.getApplication();
	}

	@Override
	public String getDefinitionPath(CacheDefinitionImpl<?> definition) {
		return getApplicationInfoPath(definition.getApplicationInfo()) + "/" + definition.getName();
	}

	/**
	 * The status node is a child of the definition node, so this equals getDefinitionPath plus one
	 * more segment.
	 */
	public String getCacheStatusPath(CacheDefinitionImpl<?> definition) {
		return getApplicationInfoPath(definition.getApplicationInfo())
				+ "/" + definition.getName() + "/" + Constants.REGISTRY_STATUS_NODE_NAME;
	}

	@Override
	public String getFullPath(String currentPath, SysApplicationInfo applicationInfo) {
		// currentPath is taken as relative to the application node.
		return getApplicationInfoPath(applicationInfo) + "/" + currentPath;
	}

	@Override
	public DefinitionRegistry getDefinitionRegistry(SysApplicationInfo applicationInfo) {
		DefinitionRegistry definitionRegistry =
				cachedDefinitionRegistryMap.get(applicationInfo);
		// The fast path is a lock-free map read. The second lookup under the lock makes sure two
		// threads racing on the same application info create only one registry.
		if (definitionRegistry == null) {
			cachedDefinitionRegistryLock.lock();
			try {
				definitionRegistry =
						cachedDefinitionRegistryMap.get(applicationInfo);
				if (definitionRegistry == null) {
					definitionRegistry = ZookeeperDefinitionRegistry.newInstance(
							this,
							applicationInfo,
							this.zkClient);
					// The class loader is set before the registry is published in the map, so no
					// thread can obtain it from the cache without a loader.
					definitionRegistry.setClassLoader(classLoader);
					cachedDefinitionRegistryMap.put(applicationInfo, definitionRegistry);
				}
			} finally {
				cachedDefinitionRegistryLock.unlock();
			}
		}
		return definitionRegistry;
	}

	@Override
	public StatusRegistry getStatusRegistry(SysApplicationInfo applicationInfo) {
		StatusRegistry statusRegistry =
				cachedStatusRegistryMap.get(applicationInfo);
		if (statusRegistry == null) {
			cachedStatusRegistryLock.lock();
			try {
				statusRegistry =
						cachedStatusRegistryMap.get(applicationInfo);
				if (statusRegistry == null) {
					statusRegistry = ZookeeperStatusRegistry.newInstance(
							applicationInfo, this.zkClient, this);
					cachedStatusRegistryMap.put(applicationInfo, statusRegistry);
				}
			} finally {
				cachedStatusRegistryLock.unlock();
			}
		}
		return statusRegistry;
	}

	public ZookeeperClient getZkClient() {
		return zkClient;
	}

	public void setZkClient(ZookeeperClient zkClient) {
		this.zkClient = zkClient;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
		this.nameGenerator.setClassLoader(classLoader);
	}

	@Override
	public int getRetryPeriod() {
		return retryPeriod;
	}
	@Override
	public boolean isStartUpCheck() {
		return startUpCheck;
	}
	@Override
	public void setRetryPeriod(int retryPeriod) {
		this.retryPeriod = retryPeriod;
	}
	public void setStartUpCheck(boolean startUpCheck) {
		this.startUpCheck = startUpCheck;
	}
	@Override
	public List<SysApplicationInfo> getAllApplicationInfos() {
		List<SysApplicationInfo> applicationInfoList =
				new LinkedList<SysApplicationInfo>();
		//productLine
		List<String> productLineList =
				this.zkClient.getChildren(Constants.REGISTRY_ROOT_PATH);
		for (String productLine : productLineList) {
			//applicationGroup
			List<String> applicationGroupList =
					this.zkClient.getChildren(Constants.REGISTRY_ROOT_PATH + "/" + productLine);
			for (String applicationGroup : applicationGroupList) {
				//application
				List<String> applicationList =
						this.zkClient.getChildren(Constants.REGISTRY_ROOT_PATH + "/" + productLine + "/" + applicationGroup);
				for (String application : applicationList) {
					// The group is read back from the node name, so an application registered with
					// a null group comes back with the default group name rather than null.
					SysApplicationInfo applicationInfo =
							new SysApplicationInfo(productLine, applicationGroup, application);
					applicationInfoList.add(applicationInfo);
				}
			}
		}
		return applicationInfoList;
	}

	@Override
	public void registerApplicationInfo(SysApplicationInfo applicationInfo) {
		String path = this.getApplicationInfoPath(applicationInfo);
		// The node is created only when it is missing, so registering the same application again
		// leaves the existing node untouched.
		if (!this.zkClient.exists(path))
			this.zkClient.create(path, false);
	}

	@Override
	public NameGenerator getNameGenerator() {
		return nameGenerator;
	}

	public void setNameGenerator(NameGenerator nameGenerator) {
		this.nameGenerator = nameGenerator;
	}
	
}
