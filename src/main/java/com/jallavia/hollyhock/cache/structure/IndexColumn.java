/*
 * One column of an index: its place by ordinal number, whether a parameter group targets it, and
 * how a value is read from an object and converted to and from its cache string.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.datatype.CacheDataType;
import com.jallavia.hollyhock.cache.parameter.ParameterGroup;

import java.lang.reflect.Method;

public interface IndexColumn extends Column, Comparable<IndexColumn>{

    String getIndexName();

    boolean contains(ParameterGroup parameterGroup);

    Method getGetterMethod();
    
    Object getColumnValue(Object obj);
    
    String getColumnCacheValue(Object obj);
    
    Object convertToColumnValue(String cacheValue);
    
    CacheDataType getDataType();
    
    int getOrdinalNumber();

}
