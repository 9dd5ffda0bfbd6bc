/*
 * Serializable key pairing an application's info with a cache name; equality and hash code are
 * computed from both fields, each compared null-safely, so two instances with equal application
 * info and cache name, including both null, are equal.
 */
package com.jallavia.hollyhock.cache.definition;

import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.io.Serializable;

import org.springframework.util.ObjectUtils;

/**
 * 应用下的缓存名称
 */
public class ApplicationCacheName implements Serializable {

	private static final long serialVersionUID = -5180231385092376581L;

	private SysApplicationInfo applicationInfo;

	private String cacheName;

	public ApplicationCacheName() {
	}

	public SysApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(SysApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ApplicationCacheName)) {
			return false;
		}
		ApplicationCacheName target = (ApplicationCacheName) obj;
		// The application info comparison goes through SysApplicationInfo.equals, which checks
		// product line, group and application.
		return ObjectUtils.nullSafeEquals(applicationInfo, target.applicationInfo)
				&& ObjectUtils.nullSafeEquals(cacheName, target.cacheName);
	}

	@Override
	public int hashCode() {
		// Both fields feed the hash, so setting either one after the object is put into a hash map
		// or set leaves the entry unreachable by lookup.
		return ObjectUtils.nullSafeHashCode(new Object[] { applicationInfo, cacheName });
	}

	@Override
	public String toString() {
		return "ApplicationCacheName [applicationInfo=" + applicationInfo + ", cacheName=" + cacheName + "]";
	}
}
