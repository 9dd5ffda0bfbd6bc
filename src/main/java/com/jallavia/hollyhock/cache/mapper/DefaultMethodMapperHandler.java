/*
 * Entry point that turns a call on an annotated method into cache work. The Method is resolved to
 * a mapper through a registry that parses the method's annotations on first use and reuses the
 * result afterwards. Reads go straight to the mapper's query. Writes are only queued in the
 * caller's MethodMapperSession and reach the cache when that session commits. A null method or a
 * method without a cache annotation gives a default missed result on read and does nothing on
 * write.
 */
package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.cache.core.CacheResultHolder;
import com.jallavia.hollyhock.cache.core.ResultHolder;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.lang.reflect.Method;

/**
 * ClassName: DefaultMethodMapperHandler Function: DefaultMethodMapperHandler
 */
public class DefaultMethodMapperHandler implements MethodMapperHandler {

	private Logger logger = LoggerFactory.getLogger(DefaultMethodMapperHandler.class);

	private MethodAnnotationParser methodAnnotationParser = new MethodAnnotationParser();

	/**
	 * The registry is given this handler's parser, so both use the same instance.
	 */
	private MethodMapperRegistry mapperRegistry = new MethodMapperRegistry(
			methodAnnotationParser);

	@Override
	public ResultHolder<Object> query(Method method, Object parameter) {
		logger.debug("method:::" + method);
		logger.debug("parameter:::" + parameter);
		if (method == null)
			return CacheResultHolder.defaultMissedResult(Object.class, false);

		MethodMapper<Object> methodMapper = mapperRegistry.getAndRegisterMethodMapper(method);

		logger.debug("methodMapper:::" + methodMapper);
		// Only methods with no cache annotation reach here; a cache that cannot be found still
		// yields a dummy mapper, whose query always misses.
		if (methodMapper == null)
			return CacheResultHolder.defaultMissedResult(Object.class, false);

		// A put or remove mapper throws from query, so a read through a method annotated for
		// writing fails instead of missing.
		return methodMapper.query(parameter);
	}

	/**
	 * Queues the value in the session; it is applied on commit.
	 */
	@Override
	public void update(MethodMapperSession session, Method method, Object value) {

		if (method == null)
			return;

		MethodMapper<Object> methodMapper = mapperRegistry.getAndRegisterMethodMapper(method);

		if (methodMapper == null)
			return;

		// The session must not be null; the value is applied only when the session's commit calls
		// the mapper's update.
		session.addUpdateMethodMapper(methodMapper, value);
	}
}
