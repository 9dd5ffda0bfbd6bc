/*
 * Holds one cached instance's primary-key string together with the index-column values read from
 * that instance. The values sit in a TreeMap, so columns iterate in IndexColumn order. Equality
 * and hashing use the key and the column map only; the owning index is carried but not compared.
 */
package com.jallavia.hollyhock.cache.structure;

import java.util.TreeMap;

import org.springframework.util.ObjectUtils;

/**
 * 包含IndexColumn和他所包含的实例的值
 */
public class IndexValue {
	private Index<?> index;
	private String pkValue;
	/**
	 * With no comparator, the TreeMap orders keys by natural ordering, so IndexColumn keys must be
	 * mutually comparable; a second value for the same column replaces the first.
	 */
	private TreeMap<IndexColumn, Object> values;

	public static IndexValue createValue(String pkValue, Index<?> index) {
		return new IndexValue(pkValue, index);
	}

	private IndexValue(String pkValue, Index<?> index) {
		this.pkValue = pkValue;
		this.index = index;
		this.values = new TreeMap<IndexColumn, Object>();
	}

	public String getPkValue() {
		return pkValue;
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	public TreeMap<IndexColumn, Object> getValues() {
		return values;
	}

	public void addValue(IndexColumn column, Object value) {
		this.values.put(column, value);
	}

	public Index<?> getIndex() {
		return index;
	}

	public void setIndex(Index<Object> index) {
		this.index = index;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof IndexValue)) {
			return false;
		} else {
			IndexValue target = (IndexValue) obj;
			if (!ObjectUtils.nullSafeEquals(getPkValue(),
					target.getPkValue())) {
				return false;
			}
			if (!ObjectUtils.nullSafeEquals(getValues(),
					target.getValues())) {
				return false;
			}
			return true;
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes the key hash and the map hash with multiplier 31, so two values with the same key
		// and equal column maps hash alike; values is created in the constructor and never
		// reassigned.
		result = prime * result + getPkValue().hashCode();
		result = prime * result + ((getValues() == null) ? 0 : getValues().hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "IndexValue [pkValue=" + pkValue + ", values=" + values + "]";
	}
	
	
}
