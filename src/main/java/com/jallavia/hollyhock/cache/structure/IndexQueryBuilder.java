/*
 * Declares a query builder that produces primary-key results from parameter groups through the
 * inherited creator method, and that matches a name-keyed map of parameter groups using a
 * ParameterMatcher supplied through its setter.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.parameter.ParameterMatchResult;
import com.jallavia.hollyhock.cache.parameter.ParameterMatcher;

import java.util.Map;

/**
 * 根据查询条件匹配索引列，生成的结果中应该只有PK的key，该key对应的value可以在VC中找到
 * 	如：当插入了一个{{a=1，b=2,str="aa"},{a=2，b=2, str="bb"}}
 * 			当a为IndexColumn的情况下，query参数为a=1时，返回key为a=1实例的PK值
 * 			当a不是IndexColumn的情况下，query参数为a=1时，不返回key
 */
public interface IndexQueryBuilder extends PrimaryKeyResultCreator {
	
	public ParameterMatchResult parameterMatch(Map<String,ParameterGroup> parameters);

	public void setParameterMatcher(ParameterMatcher parameterMatcher);
}
