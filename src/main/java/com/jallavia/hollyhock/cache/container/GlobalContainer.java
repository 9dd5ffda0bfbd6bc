/*
 * Process-wide singleton that keeps registered CacheApplication objects in a concurrent map keyed
 * by SysApplicationInfo, plus one current application. A read-write lock makes each add, remove
 * and switch a single step over both the map and the current pointer, while lookups by key and the
 * key-set view skip the lock. The first application added becomes current.
 */
package com.jallavia.hollyhock.cache.container;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.util.Assert;

public class GlobalContainer implements Container {

	private static GlobalContainer instance = new GlobalContainer();
	
	private CacheApplication currentCacheApplication;
	
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	private ConcurrentMap<SysApplicationInfo, CacheApplication> cachedCacheApplicationMap = 
			new ConcurrentHashMap<SysApplicationInfo, CacheApplication>();
	
	private GlobalContainer() {
		
	}
	
	public static GlobalContainer getInstance() {
		return instance;
	}
	
	@Override
	public CacheApplication getCacheApplication(SysApplicationInfo applicationInfo) {
		// This is an unlocked read of the concurrent map and returns null for an unregistered key.
		return cachedCacheApplicationMap.get(applicationInfo);
	}

	@Override
	public CacheApplication getCurrentCacheApplication() {
		 CacheApplication cacheApplication = null;
		 lock.readLock().lock();
		 try{
			 cacheApplication = currentCacheApplication;
		 }finally{
			 lock.readLock().unlock();
		 }
		 return cacheApplication;
	}

	@Override
	public void addCacheApplication(CacheApplication cacheApplication) {
		Assert.notNull(cacheApplication, "cache application cannot be null!");
		lock.writeLock().lock();
		try{
			// The check and the put both sit under the write lock, so two threads adding the same
			// info cannot both pass the check.
			if(cachedCacheApplicationMap.containsKey(cacheApplication.getApplicationInfo())){
				throw new CacheUncheckedException("duplicate cache application【" 
				+ cacheApplication.getApplication() + "】");
			}
			cachedCacheApplicationMap.put(cacheApplication.getApplicationInfo(), cacheApplication);
			// Current is null only while the map is empty, so only an add into an empty container
			// sets it.
			if(currentCacheApplication == null){
				currentCacheApplication = cacheApplication;
			}
		}finally{
			lock.writeLock().unlock();
		}
	}

	@Override
	public CacheApplication removeCacheApplication(SysApplicationInfo applicationInfo) {
		CacheApplication cacheApplication = null;
		lock.writeLock().lock();
		try{
			cacheApplication = cachedCacheApplicationMap.remove(applicationInfo);
			// If the removed entry was current, current passes to whichever value the map's
			// iterator yields first, or to null when the map is empty.
			if(cacheApplication != null && currentCacheApplication == cacheApplication){
				currentCacheApplication = cachedCacheApplicationMap.isEmpty() ? null
						: cachedCacheApplicationMap.values().iterator().next();
			}
		}finally{
			lock.writeLock().unlock();
		}
		return cacheApplication;
	}

	@Override
	public boolean switchCurrentCacheApplication(SysApplicationInfo applicationInfo) {
		lock.writeLock().lock();
		try{
			// Unknown info leaves current unchanged and returns false.
			if(!cachedCacheApplicationMap.containsKey(applicationInfo)){
				return false;
			}
			currentCacheApplication = cachedCacheApplicationMap.get(applicationInfo);
			return true;
		}finally{
			lock.writeLock().unlock();
		}
	}

	@Override
	public Set<SysApplicationInfo> getAllApplicationInfo() {
		// This view is read-only but live, so later adds and removes show through it.
		return Collections.unmodifiableSet(cachedCacheApplicationMap.keySet());
	}
}
