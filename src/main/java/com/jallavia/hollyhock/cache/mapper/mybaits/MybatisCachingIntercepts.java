/*
 * Intercepts MyBatis executor queries, updates, commits, rollbacks and closes so that cacheable
 * mapper queries are answered from a cache, and so that cache changes follow the transaction.
 * plugin wraps each executor in a new interceptor, which gives every executor its own
 * MethodMapperSession. Queries and updates pass that session to the handler's update. Commit,
 * rollback or close of the executor then commits or rolls back the session. The shared
 * MybatisMethodMapperHandler singleton turns statement ids into candidate mapper methods and
 * performs the cache reads and writes.
 */
package com.jallavia.hollyhock.cache.mapper.mybaits;

import com.jallavia.hollyhock.cache.core.ResultHolder;
import com.jallavia.hollyhock.cache.mapper.MethodAnnotationParser;
import com.jallavia.hollyhock.cache.mapper.MethodMapperSession;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

@Intercepts(value={
		@Signature(type=Executor.class,method="query",args={MappedStatement.class,Object.class,RowBounds.class,ResultHandler.class}),
		@Signature(type=Executor.class,method="update",args={MappedStatement.class,Object.class}),
		@Signature(type=Executor.class,method="commit",args=boolean.class),
		@Signature(type=Executor.class,method="rollback",args=boolean.class),
		@Signature(type=Executor.class,method="close",args=boolean.class)
})
public class MybatisCachingIntercepts  implements Interceptor {
	private static Logger logger = LoggerFactory.getLogger(MybatisCachingIntercepts.class);
	// Holds the pending cache changes for one executor; because plugin builds a new interceptor
	// per executor, each wrapped executor has its own session.
	protected MethodMapperSession methodMapperSession = MethodMapperSession.newInstance();
	// A process-wide singleton, the same object in every interceptor, that holds the
	// statement-to-method map and the cache handler.
	protected MybatisMethodMapperHandler methodMapperHandler = MybatisMethodMapperHandler.getMybatisMethodMapperHolder();
	
	protected Properties properties;
	
	// Collects the public methods of a mapper type that MethodAnnotationParser accepts, keyed by
	// their full name; a later method with the same full name replaces an earlier one.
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

	// Routes by the intercepted method's name to the handler for each signature above; a name
	// outside those five returns null without calling the executor.
	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		String name = invocation.getMethod().getName();
		logger.debug(getClass().getSimpleName() + "   intercept");
		Object result = null;
		if("query".equals(name)) {
			result = processQuery( invocation);
		} else if("update".equals(name)) {
			result = processUpdate(invocation);
		} else if("commit".equals(name)) {
			result = processCommit( invocation);
		} else if("rollback".equals(name)) {
			result = processRollback(invocation);
		} else if("close".equals(name)) {
			result = processClose(invocation);
		} 
		return result;
	}

	@Override
	public Object plugin(Object target) {
		// only executors are intercepted: statement, parameter and result handlers pass as they are
		if (!(target instanceof Executor)) {
			return target;
		}
		// each executor, that is each SqlSession, keeps its own pending cache updates
		MybatisCachingIntercepts interceptor = new MybatisCachingIntercepts();
		// The copy receives the properties given to the registered interceptor, so every
		// executor's interceptor reports the same properties.
		interceptor.setProperties(properties);
		return Plugin.wrap(target, interceptor);
	}

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	// Reads the statement and parameter from the positions given in the query signature; the
	// statement id is looked up as a mapper method's full name, and only ids that map to a
	// candidate method consult the cache, while any other query goes straight to the executor.
	protected Object processQuery(Invocation invocation) throws Throwable {
		Object result = null;
		
		Object parameter = invocation.getArgs()[1];
		MappedStatement statement = (MappedStatement) invocation.getArgs()[0];
        Configuration config = statement.getConfiguration();
        
        String methodFullName = statement.getId();
        Method method = methodMapperHandler.getCacheMethod(methodFullName, config);
        if(method!=null) {
        	ResultHolder<Object> resultHolder = methodMapperHandler.query(method, parameter);
        	logger.debug("resultHolder:::" + resultHolder);
        	logger.debug("resultHoloder.isMissed():::" + resultHolder.isMissed());
        	logger.debug("resultHolder.isNon():::" + resultHolder.isNon());
    		
    		// On a miss the real query runs and its result is stored through this session; a null
    		// result or an empty list is not stored, so the same query misses again next time.
    		if(resultHolder.isMissed()) {
    			logger.debug("method【" + methodFullName + "】 cache query missed!");
    			result = invocation.proceed();
    			if(result!=null) {
    				if(result instanceof List) {
    					if(!((List)result).isEmpty()) {
    						methodMapperHandler.update(methodMapperSession, method, result);
    					}
    				} else {
    					methodMapperHandler.update(methodMapperSession, method, result);
    				}
    			}
    		} else if(resultHolder.isNon()) {
    			logger.debug("method【" + methodFullName + "】 cache query non!");
    			// A non answer from the cache is served as a new empty list, without querying the
    			// database.
    			result = new ArrayList<Object>();
    		} else {
    			logger.debug("method【" + methodFullName + "】 query from cache!");
    			result = resultHolder.getResults();
    		}
        } else {
        	logger.debug("method【" + methodFullName + "】 is not a cache method!");
        	result = invocation.proceed();
        }
        logger.debug("result::::" + result);
		return result;
	}
	
	// The statement runs first, so a failing update throws before any cache change; the
	// statement's parameter object, not the returned row count, is passed on, and so is the
	// method, even when the id maps to none.
	protected Object processUpdate(Invocation invocation) throws Throwable {
		Object result=null;
		result = invocation.proceed();
		Object parameter = invocation.getArgs()[1];
		
		MappedStatement statement = (MappedStatement) invocation.getArgs()[0];
		Configuration config = statement.getConfiguration();
		String methodFullName = statement.getId();
		Method method = methodMapperHandler.getCacheMethod(methodFullName, config);
		methodMapperHandler.update(methodMapperSession, method, parameter);
		return result;
	}
	
	protected Object processCommit(Invocation invocation) throws Throwable {
		// The executor commits first; if that throws, the session commit is skipped.
		Object result = invocation.proceed();
		logger.debug("processCommit:::");
		methodMapperSession.commit();
		return result;
	}
	
	protected Object processRollback(Invocation invocation) throws Throwable {
		// Uses the same order as commit: the session rolls back only after the executor's rollback
		// returns.
		Object result = invocation.proceed();
		methodMapperSession.rollback();
		return result;
	}
	
	protected Object processClose(Invocation invocation) throws Throwable {
		Object result = invocation.proceed();
		// This is close's single boolean argument; when true the session's changes are rolled
		// back, otherwise closing commits them, and either step happens only after the executor
		// has closed.
		boolean forceRollback = (Boolean)invocation.getArgs()[0];
		logger.debug("processClose:::");
		if(forceRollback) {
			methodMapperSession.rollback();
		} else {
			methodMapperSession.commit();
		}
		return result;
	}
	
	public MethodMapperSession getMethodMapperSession() {
		return methodMapperSession;
	}

	public Properties getProperties() {
		return properties;
	}
}
