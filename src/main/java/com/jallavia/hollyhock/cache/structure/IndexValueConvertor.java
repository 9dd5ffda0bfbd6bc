/*
 * Turns a map from primary-key string to cached instance into one IndexValue per entry, reading
 * every index column of the given index from that instance.
 */
package com.jallavia.hollyhock.cache.structure;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 将主键与实例的映射转换为包含各索引列值的IndexValue列表
 */
public abstract class IndexValueConvertor {

	public static List<IndexValue> convertToIndexValues(Index<?> index, Map<String, ?> pkValueMap) {
		List<IndexValue> indexValues = new LinkedList<IndexValue>();
		Collection<IndexColumn> indexColumns = index.getIndexColumns();
		// The list follows the map's entry iteration order, and an empty map yields an empty list.
		for (Map.Entry<String, ?> pkMap : pkValueMap.entrySet()) {
			IndexValue indexValue = IndexValue.createValue(pkMap.getKey(), index);
			indexValues.add(indexValue);
			for (IndexColumn column : indexColumns) {
				indexValue.addValue(column, column.getColumnValue(pkMap.getValue()));
			}
		}
		return indexValues;
	}
}
