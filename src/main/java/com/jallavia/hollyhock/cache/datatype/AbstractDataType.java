/*
 * Base for data types: the format-taking convert ignores the format and calls convert(Object),
 * which returns null unless a subclass overrides it.
 */
package com.jallavia.hollyhock.cache.datatype;

public abstract class AbstractDataType implements CacheDataType{
	
	public Object convert(Object parameter, String cacheFormat) throws ConvertionException {	
		return convert(parameter);
	}

	public Object convert(Object parameter) throws ConvertionException {	
		return null;
	}

}
