/*
 * Describes one cache column as a name plus a CacheDataType, and compares columns by name and by
 * the runtime class of their data type.
 */
package com.jallavia.hollyhock.cache.definition;

import com.jallavia.hollyhock.cache.datatype.CacheDataType;

/**
 * 列定义类
 */
public class ColumnDefinition extends AbstractDefinition {

	private static final long serialVersionUID = -3423454895130832576L;
	/**
	 * 字段类型
	 */
	private final CacheDataType dataType;

	public static ColumnDefinition newInstance(String name, CacheDataType dataType) {
		return new ColumnDefinition(name, dataType);
	}

	public ColumnDefinition(String name, CacheDataType dataType) {
		super(name);
		this.dataType = dataType;
	}

	public CacheDataType getDataType() {
		return dataType;
	}

	@Override
	public boolean genericEquals(Definition obj) {
		if (obj != null && (obj instanceof ColumnDefinition)) {
			ColumnDefinition target = (ColumnDefinition) obj;
			if (!this.getName().equals(target.getName())) {
				return false;
			}
			// Compares the data types by class, not by equals, so two instances of the same
			// CacheDataType class count as the same type.
			if (!this.dataType.getClass().equals(target.dataType.getClass())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof ColumnDefinition)) {
			// equals is genericEquals, so name and data type class alone decide equality; the map
			// and list comparisons in CacheDefinitionImpl and IndexDefinition rely on this.
			return genericEquals((ColumnDefinition) obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getName().hashCode();
		result = prime * result + dataType.hashCode();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Emits one self-closing element line ending in a newline, the form
		// IndexDefinition.toString uses when it prints its columns.
		buffer.append("<ColumnDefinition name='" + this.getName());
		buffer.append("' dataType='" + dataType);
		buffer.append("' />\n");
		return buffer.toString();
	}
}
