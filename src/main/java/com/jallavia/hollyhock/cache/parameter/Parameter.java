/*
 * Defines one query condition: the operator texts it may carry, and the operator sets used for
 * maximum, minimum and range checks. It also declares accessors for the value in raw, text,
 * numeric, split and cache-formatted form, together with the overlap and containment tests.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.datatype.CacheDataType;

import java.util.List;

public interface Parameter {
	
	String EQUAL_TO="=";
	String GREATER_THAN=">";
	String LESS_THAN="<";
	String GREATER_THAN_OR_EQUAL_TO=">=";
	String LESS_THAN_OR_EQUAL_TO="<=";
	String IN="in";
	String NOT_IN="not in";
	
	/**
	 * Lists the operators whose value can serve as an upper bound; equality also appears in the
	 * lower-bound set.
	 */
	String[] MAXVALUE_CHECK_OPERATION_ARRAY = new String[]{EQUAL_TO,LESS_THAN,LESS_THAN_OR_EQUAL_TO};
	String[] MINVALUE_CHECK_OPERATION_ARRAY = new String[]{EQUAL_TO,GREATER_THAN,GREATER_THAN_OR_EQUAL_TO};
	String[] RANGE_OPERATION_ARRAY = new String[] {GREATER_THAN,GREATER_THAN_OR_EQUAL_TO,LESS_THAN,LESS_THAN_OR_EQUAL_TO};
	/**
	 * An in value is a single string whose items are separated by this comma.
	 */
	String IN_SEPARATOR=",";
	
	String getName();
	String getColumnName();
	String getOperation();
	void setDataType(CacheDataType dataType);
	
	boolean valueIntersects(Parameter other);
	boolean valueContains(Parameter other);
	String getStringValue();
	Double getMaxValue();
	Double getMinValue();
	Double getDoubleValue();
	Object getValue();
	void setValue(Object objValue);
	CacheDataType getDataType();
	
	String getCacheFormatValue();
	
	boolean valueEquals(Object otherValue);
	String[] getInSplitValues();
	List<String> getInSplitValueList();
	String[] getInSplitFormatValues();
	List<String> getInSplitFormatValueList();
}
