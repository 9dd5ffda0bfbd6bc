/*
 * Holds and maintains the caches belonging to one application. After Spring sets its properties,
 * afterPropertiesSet resolves the definition and status registries. start reads every definition
 * from the definition registry, builds a cache for each usable one through the cache factory, and
 * links each cache to the status registry as a listener. It then preloads local caches from their
 * L2 cache, subscribes to definition events and registers itself with the container. Later create,
 * change and delete events rebuild or drop caches under the same lock that start holds, and
 * callers fetch caches by name or by entity type.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.executor.DefaultNameGenerator;
import com.jallavia.hollyhock.cache.executor.NameGenerator;
import com.jallavia.hollyhock.cache.factory.CacheFactory;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactory;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactoryWrapper;
import com.jallavia.hollyhock.cache.processor.local.LocalCrudProcessorFactoryWrapper;
import com.jallavia.hollyhock.cache.registry.DefinitionChangeListener;
import com.jallavia.hollyhock.cache.registry.DefinitionRegistry;
import com.jallavia.hollyhock.cache.registry.RegistryFactory;
import com.jallavia.hollyhock.cache.registry.StatusRegistry;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * 缓存应用容器，构造、初始化缓存资源信息，加载、维护应用所属的缓存.<br/>
 * <br/>
 * 缓存应用容器的核心功能如下:<br/>
 * <br/>
 * 【1】通过注册工厂获取缓存的定义注册及状态注册，用于读取、变更definition或者status节点.<br/>
 * 【2】通过缓存的工厂类cacheFactory构造缓存 <br/>
 * 【3】初始化缓存资源如缓存名称生成器等（default:DefaultNameGenerator），订阅缓存实体定义变更通知<br/>
 * 【4】启动时，从注册中心加载所有属于当前应用（String productLine, String applicationGroup, String application）的缓存定义（definitions），并将符合条件的缓存注册到容器中<br/>
 * 【5】根据定义逐一构造缓存(Cache)加入到当前缓存应用容器中，作为缓存应用实际操作的入口。<括符内容代表字段名><br/>
 */
public class CacheApplication implements DefinitionChangeListener, InitializingBean, DisposableBean {
	
	public static final String SPRING_BEAN_NAME_PREFIX = "_cacheApplication_";
	/**
	 * Bean property names, each matching a setter of this class.
	 */
	public static final String PROPERTY_NAME_REGISTRYFACTORY    = "registryFactory";
	public static final String PROPERTY_NAME_CRUD_PROCESSOR_FACTORY    = "crudProcessorFactory";
	public static final String PROPERTY_NAME_CACHE_FACTORY    = "cacheFactory";
	public static final String PROPERTY_NAME_CACHE_NAME_GENERATOR    = "cacheNameGenerator";
	private static final Logger logger = LoggerFactory.getLogger(CacheApplication.class);
	/**
	 * Initialized before cacheNameGenerator, whose initializer reads it, so the default generator
	 * starts with this loader; setClassLoader keeps both in step afterwards.
	 */
	private ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
	//缓存应用相关信息
	private SysApplicationInfo applicationInfo;
	/**
	 * These three parts are only used to build applicationInfo when none was supplied.
	 */
	private String productLine;
	private String applicationGroup;
	private String application;
	//注册实例名生成器
	private NameGenerator cacheNameGenerator = new DefaultNameGenerator(classLoader);
	//注册工厂
	private RegistryFactory registryFactory;
	//注册中心
	private DefinitionRegistry definitionRegistry;
	//状态中心
	private StatusRegistry statusRegistry;

	//缓存crud操作器工厂类
	private CrudProcessorFactoryWrapper crudProcessorFactoryWrapper = new LocalCrudProcessorFactoryWrapper();
	//缓存工厂类
	private CacheFactory cacheFactory = new DefaultCacheFactory();
	//注册的缓存状态
	private Map<String, Integer> registryStatusMap = new ConcurrentHashMap<String, Integer>(128);
	//注册的缓存实体定义
	private Map<String, CacheDefinitionImpl<?>> registryDefinitionMap = new ConcurrentHashMap<String, CacheDefinitionImpl<?>>();
	//受当前应用管理的缓存实体定义
	private Map<String, CacheDefinitionImpl<?>> availableDefinitionMap = new ConcurrentHashMap<String, CacheDefinitionImpl<?>>();
	//当前应用管理缓存
	private ConcurrentMap<String,CacheInstance<?>> caches = new ConcurrentHashMap<String,CacheInstance<?>>();
	
	/**
	 * Serializes start, clear and the three definition handlers, so a cache rebuild cannot
	 * interleave with startup or with another event.
	 */
	private Lock definitionLock = new ReentrantLock();

	/**
	 * Requires registryFactory. An explicit applicationInfo wins; otherwise productLine and
	 * application must be non-empty, and an empty applicationGroup becomes "registryGroup", so
	 * ("pl", "", "app") yields ("pl", "registryGroup", "app"). Both registries are fetched for
	 * that info, so start, destroy and the handlers depend on this having run.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		if(registryFactory == null) {
			throw new IllegalArgumentException("registryFactory cann't be null!");
		}
		if(applicationInfo == null) {
			if(StringUtils.isEmpty(productLine)) {
				throw new IllegalArgumentException("productLine cann't be null!");
			}
			if(StringUtils.isEmpty(application)) {
				throw new IllegalArgumentException("application cann't be null!");
			}
			if(StringUtils.isEmpty(applicationGroup)) {
				applicationGroup = "registryGroup";
			}
			applicationInfo = new SysApplicationInfo(productLine, applicationGroup, application);
		}
		definitionRegistry =  registryFactory.getDefinitionRegistry(applicationInfo);
		statusRegistry =   registryFactory.getStatusRegistry(applicationInfo);
	}

	@Override
	public void destroy() throws Exception {
		// Stops definition events reaching this instance; the caches already built stay in the
		// caches map.
		definitionRegistry.unsubscribe(this);		
	}

	@Override
	public Collection<String> getAvailableCacheNames() {
		// A live key view of the concurrent map, so it reflects later creations and deletions
		// rather than being a snapshot.
		return availableDefinitionMap.keySet();
	}

	@Override
	public void handleDefinitionChanged(String cacheName, CacheDefinitionImpl<?> definition) throws Exception {
		logger.info("received definition【"+definition.getName()+"】 changed");

		// Resolves the entity class with this instance's class loader before usable() is judged.
		definition.generateCacheTypeByName(classLoader);
		logger.debug("definition【"+definition.getName()+"】.usable()::::"+definition.usable());
		// An unusable changed definition leaves the existing cache and its available entry
		// untouched.
		if(definition.usable()) {
			definitionLock.lock();
			try {
				availableDefinitionMap.put(definition.getName(), definition);
				CacheInstance<?> oldCache = caches.get(definition.getName());
				Status status;
				// The old cache's status listener is detached first and its current status seeds
				// the new cache's status, so a rebuilt cache keeps its state; without a prior
				// cache the status starts at the default.
				if(oldCache != null) {
					statusRegistry.removeStatusListener(oldCache.getCacheDefinition());
					status = DefaultStatus.newInstance(oldCache.getStatus());
				} else {
					status = DefaultStatus.newInstance();
				}
				CacheInstance<?> cache = cacheFactory.getCache(definition, status);
				statusRegistry.addStatusListener(definition, cache);
				caches.put(cache.getName(), cache);
				logger.info("cache and definition【"+cacheName+"】 changed cause by registry definition changed");
			} finally {
				definitionLock.unlock();
			}	
		}
	}

	@Override
	public void handleDefinitionDeleted(String cacheName) throws Exception {
		logger.info("received definition【"+cacheName+"】 deleted listener");
		definitionLock.lock();
		try { 
			// Removal and listener detachment happen under the lock so a concurrent change event
			// cannot re-add the cache halfway; an unknown name changes nothing.
			CacheInstance<?> oldCache = caches.remove(cacheName);
			if(oldCache != null) {
				statusRegistry.removeStatusListener(oldCache.getCacheDefinition());
			}
			availableDefinitionMap.remove(cacheName);
			logger.info("cache and definition【"+cacheName+"】 removed cause by registry definition deleted");
		} finally {
			definitionLock.unlock();
		}
	}

	/**
	 * Returns false when the name is already available or the entity class cannot be resolved, and
	 * true otherwise, including when the definition is unusable and no cache is built. A new
	 * usable definition gets a cache with a fresh default status, registered with the status
	 * registry and stored under the cache's name.
	 */
	@Override
	public boolean handleDefinitionCreated(String cacheName, CacheDefinitionImpl<?> definition) throws Exception {
		logger.info("received definition【"+cacheName+"】 created listener");
		definitionLock.lock();
		try { 
			if(availableDefinitionMap.containsKey(cacheName)) {
				return false;
			}
			if(definition.generateCacheTypeByName(classLoader)) {
				if(definition.usable()) {
					availableDefinitionMap.put(cacheName, definition);
					CacheInstance<?> cache = cacheFactory.getCache(definition, DefaultStatus.newInstance());
					statusRegistry.addStatusListener(definition, cache);
					caches.put(cache.getName(), cache);
					logger.info("cache【"+cacheName+"】 created cause by registry definition【"+definition.getName()+"】  created");
				}
			} else {
				return false;
			}
		} finally {
			definitionLock.unlock();
		}
		return true;
	}

	/**
	 * Only LocalCache instances with L2 enabled and isLoaded() true are filled from L2 and then
	 * marked initialized. The first CrudException is rethrown unchecked, ending the loop and
	 * aborting start.
	 */
	protected void initLocalCaches() {
		for(CacheInstance<?> cache :caches.values()) {
			if(cache instanceof LocalCache) {
				LocalCache<?> localcache = (LocalCache<?>)cache;
				if(localcache.isEnabledL2Cache() && localcache.isLoaded()) {
					try {
						localcache.loadAllfromL2Cache();
						localcache.initialized();
						logger.info("localcache【"+cache.getName()+"】 loaded from l2 cache!");
					} catch (CrudException e) {
						throw new CacheUncheckedException(cache, "load local cache from L2 cache error!", e);
					}
				}
			}
		}
	}

	/**
	 * Order matters: old registry state is cleared, definitions are read and indexed, caches are
	 * built and preloaded, and only then does this subscribe to events and join the container. The
	 * whole sequence holds definitionLock; the nested clear() relocks it, which the reentrant lock
	 * allows.
	 */
	public void start() {
		definitionLock.lock();
		try {
			this.clear();
			logger.info("CacheApplication is starting!");
			logger.info("registryFactory："+registryFactory);
			logger.info("crudProcessorFactory："+ crudProcessorFactoryWrapper);
			logger.info("cacheFactory："+cacheFactory);

			Map<CacheDefinitionImpl<?>, Integer> registryDefinitionStatusMap = new HashMap<CacheDefinitionImpl<?>, Integer>();
			logger.info("load registry definition start!");
			// The registry maps each definition to its status integer; both are re-keyed by
			// definition name, so definitions sharing a name keep only the last one iterated.
			registryDefinitionStatusMap.putAll(definitionRegistry.read());
			logger.debug("registryDefinitionStatusMap.size:::"+registryDefinitionStatusMap.size());
			for(CacheDefinitionImpl<?> definition :registryDefinitionStatusMap.keySet()) {
				registryDefinitionMap.put(definition.getName(), definition);
				registryStatusMap.put(definition.getName(), registryDefinitionStatusMap.get(definition));
			}
			logger.info("load registry definition completely!");

			for (CacheDefinitionImpl<?> registryDefinition :registryDefinitionMap.values()) {
				if(registryDefinition.usable()) {
					availableDefinitionMap.put(registryDefinition.getName(), registryDefinition);
					// Each usable definition gets a new status seeded with the status integer read
					// from the registry.
					Status status = DefaultStatus.newInstance();
					Integer statusInteger = registryStatusMap.get(registryDefinition.getName());
					status.setStatus(statusInteger);
					logger.info("get cache【"+registryDefinition.getName()+"】 from cache factory!");
					logger.info("cache definition【"+registryDefinition.getName()+"】  is:\n"+registryDefinition);
					CacheInstance<?> cache = cacheFactory.getCache(registryDefinition, status);
					statusRegistry.addStatusListener(registryDefinition, cache);
					caches.put(cache.getName(), cache);
				}
			}
			logger.info("init local caches!");
			//初始化缓存
			this.initLocalCaches();
			logger.info("init local finished!");
			//维护缓存
			definitionRegistry.subscribe(this);

			//注册缓存应用到缓存容器
			ContainerHolder.getInstance().getContainer().addCacheApplication(this);	
		} finally {
			definitionLock.unlock();
		}
		logger.info("CacheApplication is start up!");
	}

	/**
	 * Empties only the definition and status maps, not caches; start then overwrites cache entries
	 * by name.
	 */
	public void clear() {
		definitionLock.lock();
		try {
			registryDefinitionMap.clear();
			availableDefinitionMap.clear();
			registryStatusMap.clear();
		} finally {
			definitionLock.unlock();
		}
		logger.info("CacheApplication is cleard!");
	}

	/**
	 * Looks up the name that cacheNameGenerator derives from the entity type, so it only finds
	 * caches named the same way; the unchecked cast assumes the stored cache holds that type.
	 * Throws CacheNotExistsException rather than returning null.
	 */
	@SuppressWarnings("unchecked")
	public <CacheDTO> CacheInstance<CacheDTO> getCache(Class<CacheDTO> cacheType) {
		CacheInstance<CacheDTO> cache = (CacheInstance<CacheDTO>)caches.get(this.cacheNameGenerator.generateCacheName(cacheType));
		if(cache == null) {
			throw new CacheNotExistsException("cacheType【"+cacheType+"】");
		}
		return cache;
	}

	//获取缓存
	public CacheInstance<?> getCache(String cacheName) {
		// Throws CacheNotExistsException rather than returning null for an unknown name.
		CacheInstance<?> cache = caches.get(cacheName);
		if(cache == null) {
			throw new CacheNotExistsException("【"+cacheName+"】");
		}
		return cache;
	}

	public Collection<CacheInstance<?>> getAllCaches() {
		// Copies into a new list so callers get a snapshot unaffected by later rebuilds or
		// deletions.
		Collection<CacheInstance<?>> cacheCollection = caches.values();
		Collection<CacheInstance<?>> cacheCollectionCopy = new ArrayList<CacheInstance<?>>(cacheCollection.size());
		cacheCollectionCopy.addAll(cacheCollection);
		return cacheCollectionCopy;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Also pushes the loader into the name generator and the registry factory, so registryFactory
	 * must already be set.
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
		this.cacheNameGenerator.setClassLoader(classLoader);
		this.registryFactory.setClassLoader(classLoader);
	}

	public RegistryFactory getRegistryFactory() {
		return registryFactory;
	}

	public void setRegistryFactory(RegistryFactory registryFactory) {
		Assert.notNull(registryFactory, "registryFactory must not be null");
		this.registryFactory = registryFactory;
	}

	public CrudProcessorFactory getCrudProcessorFactory() {
		return this.crudProcessorFactoryWrapper.getCrudProcessorFactory();
	}

	/**
	 * The factory goes into the wrapper, and the wrapper is what cacheFactory receives;
	 * setCacheFactory does the same, so both setters may be called in either order.
	 */
	public void setCrudProcessorFactory(CrudProcessorFactory crudProcessorFactory) {
		this.crudProcessorFactoryWrapper.setCrudProcessorFactory(crudProcessorFactory);
		this.cacheFactory.setCrudProcessorFactory(this.crudProcessorFactoryWrapper);
	}

	public CacheFactory getCacheFactory() {
		return cacheFactory;
	}

	public void setCacheFactory(CacheFactory cacheFactory) {
		this.cacheFactory = cacheFactory;
		this.cacheFactory.setCrudProcessorFactory(this.crudProcessorFactoryWrapper);
	}

	public NameGenerator getCacheNameGenerator() {
		return cacheNameGenerator;
	}

	public void setCacheNameGenerator(NameGenerator cacheNameGenerator) {
		this.cacheNameGenerator = cacheNameGenerator;
	}

	public Map<String, CacheDefinitionImpl<?>> getRegistryDefinitionMap() {
		return registryDefinitionMap;
	}


	public SysApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	/**
	 * Copies the three parts into the separate fields so their getters agree with the supplied
	 * info.
	 */
	public void setApplicationInfo(SysApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
		this.setProductLine(applicationInfo.getProductLine());
		this.setApplicationGroup(applicationInfo.getApplicationGroup());
		this.setApplication(applicationInfo.getApplication());
	}

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}

	public String getApplicationGroup() {
		return applicationGroup;
	}

	public void setApplicationGroup(String applicationGroup) {
		this.applicationGroup = applicationGroup;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

}
