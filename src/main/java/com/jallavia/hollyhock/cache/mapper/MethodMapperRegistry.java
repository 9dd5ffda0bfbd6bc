/*
 * Parses each Method's cache annotation once and keeps the resulting mapper in a concurrent map
 * for later lookups. A lookup checks the map first; on a miss it asks the parser and stores any
 * non-null mapper, including dummy mappers for caches that were not found. Methods without a cache
 * annotation are never stored, so every lookup for them parses again and returns null.
 */
package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * ClassName: MethodMapperRegistry 
 * Function: MethodMapperRegistry
 */
public class MethodMapperRegistry {

	private static Logger logger = LoggerFactory.getLogger(MethodMapperRegistry.class);

	/**
	 * The parser built here is replaced by the constructor argument.
	 */
	private MethodAnnotationParser methodAnnotationParser = new MethodAnnotationParser();

	/**
	 * Parsed method mappers, keyed by method.
	 */
	private final ConcurrentHashMap<Method, MethodMapper<Object>> methodMapperMap = new ConcurrentHashMap<Method, MethodMapper<Object>>();

	public MethodMapperRegistry(MethodAnnotationParser methodAnnotationParser) {
		this.methodAnnotationParser = methodAnnotationParser;
	}

	public MethodMapper<Object> getAndRegisterMethodMapper(Method method) {
		if (method == null)
			return null;

		logger.debug("getAndRegisterMethodMapper method:::" + method);

		MethodMapper<Object> methodMapper = methodMapperMap.get(method);
		if (methodMapper == null) {
			methodMapper = addMethodMapper(method);
		}

		return methodMapper;
	}

	protected MethodMapper<Object> addMethodMapper(Method method) {

		MethodMapper<Object> mapper = null;

		if (method == null) {
			return null;
		}

		mapper = methodMapperMap.get(method);
		if (mapper != null) {
			return mapper;
		}

		mapper = methodAnnotationParser.parser(method);
		if (mapper != null) {
			// When threads race on the same method, putIfAbsent keeps the first mapper stored.
			methodMapperMap.putIfAbsent(method, mapper);
		}

		return mapper;
	}

	public Collection<MethodMapper<Object>> getMethodMappers() {

		// A live view of the map's values, so it reflects mappers registered after the call.
		return methodMapperMap.values();
	}
}
