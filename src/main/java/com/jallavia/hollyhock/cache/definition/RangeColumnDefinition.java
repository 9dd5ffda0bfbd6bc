/*
 * A column definition for range queries, copied from another column's name and data type; a null
 * source gives null name and null type.
 */
package com.jallavia.hollyhock.cache.definition;

/**
 * 范围查询列定义类
 */
public class RangeColumnDefinition extends ColumnDefinition {

	private static final long serialVersionUID = 6425837197452304318L;

	public RangeColumnDefinition(ColumnDefinition columnDefinition) {
		super(columnDefinition == null ? null : columnDefinition.getName(),
				columnDefinition == null ? null : columnDefinition.getDataType());
	}
}
