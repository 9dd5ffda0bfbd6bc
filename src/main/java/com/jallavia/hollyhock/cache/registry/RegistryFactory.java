/*
 * Supplies the definition and status registries for an application. It also supplies the retry
 * period and startup-check flag that AbstractStatusRegistry reads, with the period used there as
 * milliseconds. Finally, it provides the path-building methods the ZooKeeper registry uses to
 * place application and definition nodes.
 */
package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.executor.NameGenerator;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.util.List;

/**
 * 	注册中心接口
 *
 */
public interface RegistryFactory {
	
	void setClassLoader(ClassLoader classLoader);
	/**
	 * 每次重试的时间间隔
	 * @return
	 */
	int getRetryPeriod();
	/**
	 * 启动检查
	 * @return
	 */
	boolean isStartUpCheck();
	/**
	 * 设置每次重试的时间间隔
	 * @param retryPeriod
	 */
	void setRetryPeriod(int retryPeriod);
	/**
	 * 获取配置注册中心
	 * @param applicationInfo
	 * @return
	 */
	DefinitionRegistry getDefinitionRegistry(SysApplicationInfo applicationInfo);
	/**
	 * 获取状态注册中心
	 * @param applicationInfo
	 * @return
	 */
	StatusRegistry getStatusRegistry(SysApplicationInfo applicationInfo);
	
	String getApplicationInfoPath(SysApplicationInfo applicationInfo);
	
	String getDefinitionPath(CacheDefinitionImpl<?> definition);
	
	String getFullPath(String path, SysApplicationInfo applicationInfo);
	
	List<SysApplicationInfo> getAllApplicationInfos();
	
	void registerApplicationInfo(SysApplicationInfo applicationinfo);
	
	NameGenerator getNameGenerator();
}
