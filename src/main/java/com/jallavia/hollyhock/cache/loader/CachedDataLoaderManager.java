/*
 * Reloads caches on a fixed thread pool and clears them on the calling thread, reporting each
 * status change to the status registry of the cache's application. Data loaders come from the
 * injected DataLoaderFactory and are kept per application cache name. A stored loader is reused
 * only while it belongs to the same cache instance. dataLoaderFactory and registryFactory must
 * both be set, and afterPropertiesSet asserts this when Spring calls it.
 */
package com.jallavia.hollyhock.cache.loader;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.definition.ApplicationCacheName;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.registry.RegistryFactory;
import com.jallavia.hollyhock.cache.registry.StatusRegistry;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.threadpool.ThreadPoolUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * cache加载管理器
 */
public class CachedDataLoaderManager implements DataLoaderManager,
		InitializingBean {

	private final static Logger logger = LoggerFactory
			.getLogger(CachedDataLoaderManager.class);

	/**
	 * Holds one loader per application cache name; an entry is replaced when the cache under that
	 * name is a different instance.
	 */
	protected ConcurrentHashMap<ApplicationCacheName, DataLoader<?>> cachedDataLoaders = new ConcurrentHashMap<ApplicationCacheName, DataLoader<?>>();

	/**
	 * Makes loader creation one thread at a time, so two threads that miss together do not both
	 * build and store a loader.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * 注册中心工厂
	 */
	@Autowired
	private RegistryFactory registryFactory;

	/**
	 * cache加载数据工厂
	 */
	private DataLoaderFactory dataLoaderFactory;

	/**
	 * 加载数据使用的线程数目
	 */
	private int cacheLoaderThread = 4;

	/**
	 * 加载数据的线程池
	 */
	private Executor cacheLoaderExecutor = ThreadPoolUtils.getFixedThreadPool("CacheLoader",
			cacheLoaderThread, -1);

	/**
	 * Finds the status registry for the definition's application and notifies it of the cache's
	 * current status value.
	 */
	protected void changeStatus(CacheDefinitionImpl<?> definition, int status) {

		StatusRegistry statusRegistry = registryFactory
				.getStatusRegistry(definition.getApplicationInfo());
		statusRegistry.notify(definition, status);

	}

	/**
	 * The fast path reads the map without the lock. A loader counts only if its getCache() is this
	 * exact instance (identity, not equals), so a cache rebuilt under the same name gets a fresh
	 * loader.
	 */
	public DataLoader<?> getDataLoader(CacheInstance<?> cache) {
		DataLoader<?> dataLoader = cachedDataLoaders.get(cache
				.getCacheDefinition().getApplicationCacheName());
		if (dataLoader == null || dataLoader.getCache() != cache) {
			lock.lock();
			try {
				// 这里再判断一次，解决了没有包括在锁中判断为空的线程，可能已经创建的完整dataloader对象。
				dataLoader = cachedDataLoaders.get(cache.getCacheDefinition()
						.getApplicationCacheName());
				if (dataLoader == null || dataLoader.getCache() != cache) {
					// put overwrites any stale loader stored for the same name.
					dataLoader = dataLoaderFactory.getDataLoader(cache);
					cachedDataLoaders
							.put(cache.getCacheDefinition()
									.getApplicationCacheName(), dataLoader);
				}
			} finally {
				lock.unlock();
			}
		}

		logger.debug("dataLoader:::" + dataLoader);
		logger.debug("dataLoaderCache::::" + dataLoader.getCache());

		return dataLoader;
	}

	/**
	 * Only the application lookup runs on the caller's thread and can throw. The load itself runs
	 * on the pool, so its failures become an error status rather than exceptions for the caller.
	 */
	@Override
	public void reload(final SysApplicationInfo applicationInfo,
			final String cacheName) throws CacheLoadException, CrudException {

		final CacheApplication cacheApplication = ContainerHolder.getInstance()
				.getContainer().getCacheApplication(applicationInfo);

		if (cacheApplication == null) {
			String message = "cache【" + cacheName
					+ "】: get cacheApplication by applicationInfo【"
					+ applicationInfo + "】 is null!";
			logger.error(message);
			throw new CacheUncheckedException(message);
		}

		cacheLoaderExecutor.execute(new Runnable() {

			@Override
			public void run() {

				CacheInstance<?> cache = cacheApplication.getCache(cacheName);

				logger.info("cache【" + cache.getName() + "】start load data!");

				// The loading status is reported before any data is read, so observers see the
				// cache as loading for the whole reload.
				cache.startLoading();
				changeStatus(cache.getCacheDefinition(), cache.getStatus());

				try {
					// 加载数据
					getDataLoader(cache).reload();
				} catch (CacheLoadException | CrudException | RuntimeException e) {
					// RuntimeException is caught together with the checked ones, so any failure in
					// the task ends in an error status that is reported to the registry.
					logger.error(
							"cache【" + cache.getName() + "】loading error!", e);
					cache.error();

					// 获取状态注册中心
					registryFactory.getStatusRegistry(applicationInfo).notify(
							cache.getCacheDefinition(), cache.getStatus());

					// Returning here skips finishLoading, so the cache keeps its error status.
					return;
				}

				cache.finishLoading();

				changeStatus(cache.getCacheDefinition(), cache.getStatus());

				logger.info("cache【" + cache.getName()
						+ "】load data completely!");
			}
		});
	}

	/**
	 * Runs on the calling thread. The cache is marked empty and reported before its data is
	 * cleared. On CrudException it is marked error, reported, and the exception is rethrown. On
	 * success no further status is reported.
	 */
	@Override
	public void clear(SysApplicationInfo applicationInfo, String cacheName)
			throws CacheLoadException, CrudException {

		CacheInstance<?> cache = ContainerHolder.getInstance().getContainer()
				.getCacheApplication(applicationInfo).getCache(cacheName);
		logger.info("cache【" + cache.getName() + "】start clear data!");
		cache.empty();
		changeStatus(cache.getCacheDefinition(), cache.getStatus());

		try {
			// 清空数据
			cache.clear();
		} catch (CrudException e) {
			logger.error("cache【" + cache.getName() + "】clear error!", e);
			cache.error();

			changeStatus(cache.getCacheDefinition(), cache.getStatus());
			throw e;
		}

		logger.info("cache【" + cache.getName() + "】clear data completely!");

	}

	public RegistryFactory getRegistryFactory() {
		return registryFactory;
	}

	public void setRegistryFactory(RegistryFactory registryFactory) {
		this.registryFactory = registryFactory;
	}

	public int getCacheLoaderThread() {
		return cacheLoaderThread;
	}

	/**
	 * Builds a new pool of the given size; the field initializer made the first pool from the
	 * default of 4.
	 */
	public void setCacheLoaderThread(int cacheLoaderThread) {
		this.cacheLoaderThread = cacheLoaderThread;
		this.cacheLoaderExecutor = ThreadPoolUtils.getFixedThreadPool("CacheLoader", cacheLoaderThread, -1);
	}

	@Override
	public DataLoaderFactory getDataLoaderFactory() {
		return dataLoaderFactory;
	}

	public void setDataLoaderFactory(DataLoaderFactory dataLoaderFactory) {
		this.dataLoaderFactory = dataLoaderFactory;
	}

	/**
	 * Called by Spring after properties are set, this fails startup when either collaborator is
	 * missing.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(dataLoaderFactory, "dataLoaderFactory cannot be null!");
		Assert.notNull(registryFactory, "registryFactory cannot be null!");
	}

}
