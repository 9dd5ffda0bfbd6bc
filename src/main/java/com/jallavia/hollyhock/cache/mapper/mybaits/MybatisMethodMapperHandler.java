/*
 * A process-wide singleton that maps MyBatis statement ids to cacheable mapper methods and
 * forwards cache queries and updates to a DefaultMethodMapperHandler created on first use. The id
 * map is built once, under a lock, from the mappers registered in the first Configuration passed
 * in. Both lazily built fields are volatile and are checked before locking, so once they are set,
 * calls skip the lock.
 */
package com.jallavia.hollyhock.cache.mapper.mybaits;

import com.jallavia.hollyhock.cache.core.ResultHolder;
import com.jallavia.hollyhock.cache.mapper.DefaultMethodMapperHandler;
import com.jallavia.hollyhock.cache.mapper.MethodAnnotationParser;
import com.jallavia.hollyhock.cache.mapper.MethodMapperHandler;
import com.jallavia.hollyhock.cache.mapper.MethodMapperSession;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.ibatis.binding.MapperRegistry;
import org.apache.ibatis.session.Configuration;

public class MybatisMethodMapperHandler implements MethodMapperHandler {
	private static Logger logger = LoggerFactory.getLogger(MybatisCachingIntercepts.class);
	private static MybatisMethodMapperHandler instance = new MybatisMethodMapperHandler();
	/**
	 * Stays null until the first getCacheMethod call, then is assigned once and never replaced,
	 * whichever Configuration arrives first.
	 */
	private volatile ConcurrentHashMap<String,Method> methodIdMap = null;
	private volatile DefaultMethodMapperHandler methodMapperHandle = null;
	private Lock lock = new ReentrantLock();
	
	private MybatisMethodMapperHandler() {}
	
	public static MybatisMethodMapperHandler getMybatisMethodMapperHolder() {
		return instance;
	}
	
	/**
	 * Creates the delegate at most once; callers check the volatile field first and take the lock
	 * only while it is still null.
	 */
	public void initMethodMapperHandle() {
		lock.lock();
		try {
			if(methodMapperHandle==null) {
				methodMapperHandle = new DefaultMethodMapperHandler();
			}
		} finally {
			lock.unlock();
		}
	}
	
	protected void initMethodMap(Configuration config) {
		lock.lock();
		try {
			// Another thread may have built the map while this one waited for the lock.
			if(methodIdMap!=null) {
				return;
			}
			// published only when filled
			ConcurrentHashMap<String,Method> methods = new ConcurrentHashMap<String,Method>();
			MapperRegistry mapperRegistry = config.getMapperRegistry();
			for(Class<?> type:mapperRegistry.getMappers()) {
				methods.putAll(getCacheMethods(type));
			}
			methodIdMap = methods;
		} finally {
			lock.unlock();
		}
	}
	
	protected Map<String,Method> getCacheMethods(Class<?> type) {
		Map<String,Method> methods = new HashMap<String,Method>();
		for(Method method : type.getMethods()) {
			logger.debug("mapper name:" + type.getSimpleName() + " method:::" + method.getName());
			if(MethodAnnotationParser.isCandidateMethod(method)) {
				methods.put(MethodAnnotationParser.getMethodFullName(method), method);
			}
		}
		return methods;
	}
	
	/**
	 * Ids of statements that have no candidate mapper method give null.
	 */
	public Method getCacheMethod(String methodFullName,Configuration config) {
		if(methodIdMap==null) {
			initMethodMap(config);
		}
		return methodIdMap.get(methodFullName);
	}

	/**
	 * query and update both create the delegate on first use and forward to it unchanged.
	 */
	@Override
	public ResultHolder<Object> query(Method method, Object parameter) {
		if(methodMapperHandle==null) {
			initMethodMapperHandle();
		}
		return methodMapperHandle.query(method, parameter);
	}

	@Override
	public void update(MethodMapperSession session, Method method, Object value) {
		if(methodMapperHandle==null) {
			initMethodMapperHandle();
		}
		methodMapperHandle.update(session, method, value);
	}

}
