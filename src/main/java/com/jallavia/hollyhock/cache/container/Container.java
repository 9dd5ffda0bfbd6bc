/*
 * Registry of CacheApplication objects keyed by SysApplicationInfo, with one of them marked
 * current and switchable. GlobalContainer is the implementation, reached through ContainerHolder.
 */
package com.jallavia.hollyhock.cache.container;

import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.util.Set;

/**
 * 存放Application
 */
public interface Container {

	CacheApplication getCacheApplication(SysApplicationInfo application);
	
	CacheApplication getCurrentCacheApplication();
	
	void addCacheApplication(CacheApplication application);
	
	/**
	 * In GlobalContainer, this returns null when nothing was registered under that info.
	 */
	CacheApplication removeCacheApplication(SysApplicationInfo application);
	
	/**
	 * 切换当前的CacheApplication
	 * @param applicationInfo
	 */
	boolean switchCurrentCacheApplication(SysApplicationInfo applicationInfo);
	
	Set<SysApplicationInfo> getAllApplicationInfo();
}
