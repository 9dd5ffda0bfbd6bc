/*
 * Holds the name of a cache's loader interface, with equality and hashing based on that name
 * alone.
 */
package com.jallavia.hollyhock.cache.definition;

import java.io.Serializable;

import org.springframework.util.ObjectUtils;

/**
 * 加载器定义类
 */
public class DataLoaderDefinition implements Serializable {

	private static final long serialVersionUID = -5793942941049033419L;
	/**
	 * 加载器接口类
	 */
	private String loaderInterface;

	/**
	 * Returns an instance whose loaderInterface stays null until it is set.
	 */
	public static DataLoaderDefinition newInstance() {
		return new DataLoaderDefinition();
	}

	public String getLoaderInterface() {
		return loaderInterface;
	}

	public void setLoaderInterface(String loaderInterface) {
		this.loaderInterface = loaderInterface;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof DataLoaderDefinition)) {
			DataLoaderDefinition target = (DataLoaderDefinition) obj;
			// Null-safe, so two definitions that both lack a loader interface are equal.
			if (!ObjectUtils.nullSafeEquals(this.loaderInterface, target.loaderInterface)) {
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
		// With a null loaderInterface, nullSafeHashCode gives 0, so the hash is 31 * 1 + 0 = 31.
		result = prime * result + ObjectUtils.nullSafeHashCode(this.loaderInterface);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<DataLoaderDefinition ");
		buf.append("loaderInterface='" + loaderInterface + "'");
		buf.append(" />\n");
		return buf.toString();
	}

}
