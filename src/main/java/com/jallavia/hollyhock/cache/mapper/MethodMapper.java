/*
 * Contract for a mapper bound to one cache-annotated method: query reads from the cache and update
 * writes or removes. The setters let the parser configure a real mapper and a no-op mapper in the
 * same way.
 */
package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.cache.core.ResultHolder;

import java.lang.reflect.Method;

/**
 * MethodMapper:方法映射，对应Method实例方法
 * 
 * ClassName: MethodMapper Function: MethodMapper
 */
public interface MethodMapper<CacheDTO> {
	
	ResultHolder<CacheDTO> query(Object parameter);

	void update(Object value);

	void setCacheMethodCommand(CacheMethodCommand cacheHandlerCategory);

	void setMethodFullName(String methodFullName);

	void putParameterMapper(ParameterMapper parameterMapper);

	void setMethod(Method method);

	void setValueExpress(String valueExpress);

	void setTypeChecking(boolean typeChecking);

}
