/*
 * Describes how one method parameter becomes a cache query condition: the parameter name, the
 * target column, the operator and an expression for the value. All four are mutable strings, and
 * equals, hashCode and toString each use every one of them.
 */
package com.jallavia.hollyhock.cache.mapper;

import org.springframework.util.ObjectUtils;

/**
 * 方法参数到缓存查询条件的映射
 */
public class ParameterMapper {

	/**
	 * 参数名称
	 */
	private String parameterName;
	/**
	 * 列名
	 */
	private String columnName;
	/**
	 * 操作符
	 */
	private String operation;
	/**
	 * 取值表达式
	 */
	private String valueExpression;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		this.valueExpression = valueExpression;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParameterMapper)) {
			return false;
		}
		ParameterMapper target = (ParameterMapper) obj;
		// Each field is compared null-safely, so two mappers whose four fields are all null are
		// equal.
		return ObjectUtils.nullSafeEquals(parameterName, target.parameterName)
				&& ObjectUtils.nullSafeEquals(columnName, target.columnName)
				&& ObjectUtils.nullSafeEquals(operation, target.operation)
				&& ObjectUtils.nullSafeEquals(valueExpression, target.valueExpression);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, keeping the two consistent; changing a
		// field after adding the mapper to a hash set makes it unreachable there.
		return ObjectUtils.nullSafeHashCode(new Object[] { parameterName, columnName, operation, valueExpression });
	}

	@Override
	public String toString() {
		return "ParameterMapper [parameterName=" + parameterName + ", columnName=" + columnName + ", operation="
				+ operation + ", valueExpression=" + valueExpression + "]";
	}
}
