/*
 * Describes how a cache evicts entries: a policy type string, an optional expire time and extra
 * properties. Instances are mutable beans built by newInstance and the setters. Equality and
 * hashing cover all three fields, and CacheDefinitionImpl.equals compares these definitions
 * null-safely.
 */
package com.jallavia.hollyhock.cache.definition;

import java.io.Serializable;
import java.util.Properties;

import org.springframework.util.ObjectUtils;

/**
 * 回收策略定义类
 */
public class EvictionPolicyDefinition implements Serializable {

	private static final long serialVersionUID = 154878722200978546L;
	/**
	 * 回收策略类型
	 */
	protected String policyType;
	/**
	 * 过期时间
	 */
	protected Long expireTime;
	/**
	 * 其它参数
	 */
	protected Properties properties;

	/**
	 * Returns an instance with every field null.
	 */
	public static EvictionPolicyDefinition newInstance() {
		return new EvictionPolicyDefinition();
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof EvictionPolicyDefinition)) {
			EvictionPolicyDefinition target = (EvictionPolicyDefinition) obj;
			// policyType is compared directly with equals. expireTime and properties are compared
			// null-safely, so null matches null for those two.
			if (!this.policyType.equals(target.policyType)) {
				return false;
			}

			if (!ObjectUtils.nullSafeEquals(this.expireTime, target.expireTime)) {
				return false;
			}

			// Properties compares entry by entry, so two property sets with the same keys and
			// values are equal regardless of insertion order.
			if (!ObjectUtils.nullSafeEquals(this.properties, target.properties)) {
				return false;
			}

			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.policyType.hashCode();
		result = prime * result + ObjectUtils.nullSafeHashCode(this.expireTime);
		result = prime * result + ObjectUtils.nullSafeHashCode(this.properties);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("<EvictionPolicyDefinition ");
		buf.append("policyType='" + policyType + "' ");
		buf.append("expireTime='" + expireTime + "' ");
		buf.append(">\n");

		buf.append("<properties>\n");
		// Appends the Properties' own toString, or the text null when none are set.
		buf.append(properties);
		buf.append("</properties>\n");

		buf.append("</EvictionPolicyDefinition>");
		return buf.toString();
	}
}
