/*
 * Maps a Java class to one of six cache data type objects, created once in an eagerly built
 * registry reached through getInstance, so a given class always gets the same instance back.
 */
package com.jallavia.hollyhock.cache.datatype;

import java.util.Date;

/**
 * 缓存数据类型注册表
 */
public class DataTypeRegistry {

	private static final DataTypeRegistry instance = new DataTypeRegistry();

	private final CacheDataType stringType = new StringType();

	private final CacheDataType doubleType = new DoubleType();

	private final CacheDataType dateType = new DateType();

	private final CacheDataType booleanType = new BooleanType();

	private final CacheDataType clobType = new ClobType();

	private final CacheDataType arrayType = new ArrayType();

	public static DataTypeRegistry getInstance() {
		return instance;
	}

	/**
	 * 取Java类型对应的缓存数据类型, 不支持的类型返回null
	 */
	public CacheDataType getDataType(Class<?> type) {
		// String, Double and Boolean match by exact class, with primitive double and boolean
		// included; Date, Clob and Array also match subtypes, so java.sql.Timestamp yields the
		// date type, while Integer falls through to null.
		if (type == String.class) {
			return stringType;
		}
		if (type == Double.class || type == double.class) {
			return doubleType;
		}
		if (Date.class.isAssignableFrom(type)) {
			return dateType;
		}
		if (type == Boolean.class || type == boolean.class) {
			return booleanType;
		}
		if (java.sql.Clob.class.isAssignableFrom(type)) {
			return clobType;
		}
		if (java.sql.Array.class.isAssignableFrom(type)) {
			return arrayType;
		}
		return null;
	}
}
