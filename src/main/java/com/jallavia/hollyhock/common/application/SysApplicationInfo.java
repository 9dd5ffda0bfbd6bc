/*
 * Serializable value naming an application by product line, application group and application,
 * built either empty and filled through setters or with all three at once. Equality and hash code
 * cover all three strings, each compared null-safely, which makes it usable as a map key and as
 * the application part compared inside ApplicationCacheName.
 */
package com.jallavia.hollyhock.common.application;

import java.io.Serializable;

import org.springframework.util.ObjectUtils;

/**
 * 应用信息: 产品线、应用组、应用
 */
public class SysApplicationInfo implements Serializable {

	private static final long serialVersionUID = 4325432943527591247L;

	private String productLine;

	private String applicationGroup;

	private String application;

	public SysApplicationInfo() {
	}

	public SysApplicationInfo(String productLine, String applicationGroup, String application) {
		this.productLine = productLine;
		this.applicationGroup = applicationGroup;
		this.application = application;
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

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SysApplicationInfo)) {
			return false;
		}
		SysApplicationInfo target = (SysApplicationInfo) obj;
		// All three fields must match; two instances left entirely unset compare equal.
		return ObjectUtils.nullSafeEquals(productLine, target.productLine)
				&& ObjectUtils.nullSafeEquals(applicationGroup, target.applicationGroup)
				&& ObjectUtils.nullSafeEquals(application, target.application);
	}

	@Override
	public int hashCode() {
		// The hash changes whenever a field is set, so all three should be set before an instance
		// is used as a key in a hash map or set.
		return ObjectUtils.nullSafeHashCode(new Object[] { productLine, applicationGroup, application });
	}

	@Override
	public String toString() {
		return "SysApplicationInfo [productLine=" + productLine + ", applicationGroup=" + applicationGroup
				+ ", application=" + application + "]";
	}
}
