/*
 * Holds one process-wide CacheTemplate in a static field behind synchronized static accessors, so
 * a template set on one thread is seen by readers on others; it stays null until set.
 */
package com.jallavia.hollyhock.cache.core;

/**
 * 配置注册中心，提供默认的模板getter和setter。<br>
 */
public final class DefaultCacheTemplateHolder{
	
	private DefaultCacheTemplateHolder(){
	}
	
	private static CacheTemplate defaultCacheTemplate;
	/**
	 * get the defaultCacheTemplate.
	 * @return
	 */
	public synchronized static CacheTemplate getDefaultCacheTemplate() {
		return defaultCacheTemplate;
	}
	/**
	 * set the defaultCacheTemplate.
	 * @param defaultCacheTemplate
	 */
	public synchronized static void setDefaultCacheTemplate(
			CacheTemplate defaultCacheTemplate) {
		DefaultCacheTemplateHolder.defaultCacheTemplate = defaultCacheTemplate;
	}

}
