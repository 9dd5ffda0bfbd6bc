/*
 * Turns a CacheGet, CachePut or CacheRemove annotation on a method into a configured MethodMapper.
 * It first resolves the cache application, using the current one or one identified by product
 * line, group and application name. Within that application it finds the cache by name, or by type
 * when no name is given, and wraps it in a DefaultMethodMapper; if no cache is found, it returns a
 * DummyMethodMapper instead. Each annotation kind then copies its own settings onto the mapper:
 * the command, the full method name and, where it applies, the Method, the value expression, the
 * type-checking flag and the conditions.
 */
package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.util.StringUtils;

/**
 *
 * ClassName: MethodAnnotationParser 
 * Function: MethodAnnotationParser
 */
public class MethodAnnotationParser {

    private static final Logger logger = LoggerFactory.getLogger(MethodAnnotationParser.class);

    /**
     * The parameter types are omitted, so overloads of one method get the same name. For example,
     * both find(int) and find(String) in a.b.UserDao give a.b.UserDao.find.
     */
    public static String getMethodFullName(Method method) {
        if (method == null)
            return null;

        return method.getDeclaringClass().getName() + "." + method.getName();
    }

    /**
     * Only annotations present on this Method object count; Java does not carry method annotations
     * from an interface or an overridden method over to the implementing method.
     */
    public static boolean isCandidateMethod(Method method) {
        Annotation[] annotations = method.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof CacheGet || annotation instanceof CachePut
                    || annotation instanceof CacheRemove) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a mapper from the first cache annotation found on the method, or null if there is none.
     */
    public MethodMapper parser(Method method) {
        if (method == null) {
            return null;
        }

        Annotation[] annotations = method.getAnnotations();

        // If a method carries more than one cache annotation, only the one met first in
        // getAnnotations is used.
        for (Annotation annotation : annotations) {
            if (annotation instanceof CacheGet) {
                return parserCacheGet(method, (CacheGet) annotation);
            } else if (annotation instanceof CachePut) {
                return parserCachePut(method, (CachePut) annotation);
            } else if (annotation instanceof CacheRemove) {
                return parserCacheRemove(method, (CacheRemove) annotation);
            }
        }

        return null;
    }

    /**
     * Looks the cache up by name if given, otherwise by type; falls back to a dummy mapper when not found.
     */
    private <CacheDTO> MethodMapper<CacheDTO> createMethodMapper(String cacheName,
            Class<CacheDTO> cacheType, String productLine, String applicationGroup,
            String application) {
        CacheApplication cacheApplication = null;
        // An empty or null application name selects the current cache application. Otherwise
        // product line, group and application name together identify the target application.
        if (StringUtils.isEmpty(application)) {
            cacheApplication = ContainerHolder.getInstance().getContainer().getCurrentCacheApplication();
        } else {
            cacheApplication =
                    ContainerHolder.getInstance().getContainer()
                            .getCacheApplication(new SysApplicationInfo(productLine, applicationGroup, application));
        }

        CacheInstance<CacheDTO> cache = null;
        // A cache name takes priority over the type. If the name does not resolve, a dummy mapper
        // is returned at once and the type is never tried, even when a cache of that type exists.
        if (!StringUtils.isEmpty(cacheName)) {
            // This cast is unchecked; the cache found by name is not compared with cacheType.
            cache = (CacheInstance<CacheDTO>) cacheApplication.getCache(cacheName);
            if (cache == null) {
                logger.info("can not found cache with cache name【" + cacheName + "】in cache manager!");
                return new DummyMethodMapper<CacheDTO>();
            }
        }
        // Lookup by type happens only when no cache name was given.
        if (cache == null) {
            cache = cacheApplication.getCache(cacheType);
            if (cache == null) {
                logger.info("can not found cache with cache type【" + cacheType.getName()
                        + "】in cache manager!");
                return new DummyMethodMapper<CacheDTO>();
            }
        }

        return new DefaultMethodMapper<CacheDTO>(cache);
    }

    private MethodMapper parserCacheGet(Method method, CacheGet cacheGet) {
        MethodMapper mapper =
                createMethodMapper(cacheGet.cacheName(), cacheGet.cacheType(),
                        cacheGet.productLine(), cacheGet.applicationGroup(), cacheGet.application());

        // Get mappers receive no Method, value expression or type-checking flag, so typeChecking
        // keeps its default of true.
        mapper.setCacheMethodCommand(CacheMethodCommand.get);

        mapper.setMethodFullName(getMethodFullName(method));

        // Each condition becomes one ParameterMapper, which query later evaluates against the call
        // argument.
        for (Condition codition : cacheGet.coditions()) {
            ParameterMapper parameterMapper = new ParameterMapper();
            parameterMapper.setColumnName(codition.column());
            parameterMapper.setParameterName(codition.parameterName());
            parameterMapper.setOperation(codition.operation());
            parameterMapper.setValueExpression(codition.value());
            mapper.putParameterMapper(parameterMapper);
        }

        return mapper;
    }

    private MethodMapper parserCachePut(Method method, CachePut cachePut) {
        MethodMapper mapper =
                createMethodMapper(cachePut.cacheName(), cachePut.cacheType(),
                        cachePut.productLine(), cachePut.applicationGroup(), cachePut.application());

        mapper.setCacheMethodCommand(CacheMethodCommand.put);
        mapper.setMethod(method);
        mapper.setMethodFullName(getMethodFullName(method));
        // Put mappers read no conditions, so update always treats the argument itself as the rows
        // to store.
        mapper.setValueExpress(cachePut.value());
        mapper.setTypeChecking(cachePut.typeChecking());

        return mapper;
    }

    private MethodMapper parserCacheRemove(Method method, CacheRemove cacheRemove) {
        MethodMapper mapper =
                createMethodMapper(cacheRemove.cacheName(), cacheRemove.cacheType(),
                        cacheRemove.productLine(), cacheRemove.applicationGroup(), cacheRemove.application());

        mapper.setCacheMethodCommand(CacheMethodCommand.remove);
        mapper.setMethod(method);

        mapper.setMethodFullName(getMethodFullName(method));

        // typeChecking 只有集合才需要判断，即使没有value值 cacheRemove也还是有必要检查集合类型
        mapper.setTypeChecking(cacheRemove.typeChecking());

        // If any conditions are given, update looks the rows to remove up by those conditions
        // instead of treating the argument as rows.
        for (Condition codition : cacheRemove.coditions()) {
            ParameterMapper parameterMapper = new ParameterMapper();
            parameterMapper.setColumnName(codition.column());
            parameterMapper.setParameterName(codition.parameterName());
            parameterMapper.setOperation(codition.operation());
            parameterMapper.setValueExpression(codition.value());
            mapper.putParameterMapper(parameterMapper);
        }

        return mapper;
    }
}
