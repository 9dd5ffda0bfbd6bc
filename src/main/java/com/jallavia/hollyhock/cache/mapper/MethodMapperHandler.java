package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.cache.core.ResultHolder;

import java.lang.reflect.Method;

/**
 * ClassName: MethodMapperHandler Function: MethodMapperHandler
 */
public interface MethodMapperHandler {

	/**
	 * 
	 * query:读取数据接口.
	 */
	public ResultHolder<Object> query(Method method, Object parameter);

	/**
	 * 
	 * update:更新数据接口.
	 */
	public void update(MethodMapperSession session, Method method, Object value);

}
