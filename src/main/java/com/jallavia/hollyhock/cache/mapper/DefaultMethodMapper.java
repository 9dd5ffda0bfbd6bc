/*
 * Binds one cache-annotated method to a single CacheInstance and turns calls on that method into
 * cache reads, writes or removals. The parser configures it through the setters: a command, the
 * method's full name and, depending on the command, the method, a value expression, the
 * type-checking flag and one ParameterMapper per condition. query is allowed only for the get
 * command; it evaluates each ParameterMapper's value expression against the argument with a
 * MyBatis MetaObject and asks the cache for matching rows. update does one of two things: it looks
 * rows up by those same conditions and removes them, or it flattens the argument into rows and
 * puts or removes them. doPut and doRemove decide which cache failures reach the caller.
 */
package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheStatusException;
import com.jallavia.hollyhock.cache.core.ResultHolder;
import com.jallavia.hollyhock.cache.parameter.DefaultParameter;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectorFactory;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;
import org.apache.ibatis.type.SimpleTypeRegistry;
import org.springframework.util.ObjectUtils;

public class DefaultMethodMapper<CacheDTO> implements MethodMapper<CacheDTO> {

    private static Logger logger = LoggerFactory.getLogger(DefaultMethodMapper.class);

    /**
     * MyBatis reflection factories handed to MetaObject.forObject in newMetaObject, so value
     * expressions can read nested properties of the argument.
     */
    protected ReflectorFactory reflectorFactory = new DefaultReflectorFactory();

    protected ObjectFactory objectFactory = new DefaultObjectFactory();

    protected ObjectWrapperFactory objectWrapperFactory = new DefaultObjectWrapperFactory();

    /**
     * methodFullName:全名
     */
    private String methodFullName;

    /**
     * The only cache this mapper reads and writes; it is fixed at construction and is never
     * replaced.
     */
    private final CacheInstance<CacheDTO> cache;
    /**
     * cacheMethodCommand:操作分类
     */
    private CacheMethodCommand cacheMethodCommand;

    /**
     * method:缓存方法
     */
    private Method method;

    /**
     * typeChecking:值类型检查
     */
    private boolean typeChecking = true;

    /**
     * parameterMapperMap:参数映射列表，key是parameterName
     */
    private final Map<String, ParameterMapper> parameterMapperMap = new HashMap<String, ParameterMapper>();

    private String valueExpress;

    public DefaultMethodMapper(CacheInstance<CacheDTO> cache) {
        this.cache = cache;
    }

    public String getMethodFullName() {
        return methodFullName;
    }

    public void setMethodFullName(String methodFullName) {
        this.methodFullName = methodFullName;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Map<String, ParameterMapper> getParameterMapperMap() {
        return parameterMapperMap;
    }

    /**
     * Entries are keyed by parameter name, so two conditions with the same parameter name leave
     * only the one added last.
     */
    public void putParameterMapper(ParameterMapper parameterMapper) {
        parameterMapperMap.put(parameterMapper.getParameterName(), parameterMapper);
    }

    public CacheMethodCommand getCacheMethodCommand() {
        return cacheMethodCommand;
    }

    public void setCacheMethodCommand(CacheMethodCommand cacheMethodCategory) {
        this.cacheMethodCommand = cacheMethodCategory;
    }

    public String getValueExpress() {
        return valueExpress;
    }

    public void setValueExpress(String valueExpress) {
        this.valueExpress = valueExpress;
    }

    public CacheInstance<CacheDTO> getCache() {
        return cache;
    }

    /**
     * Requires setMethod to have been called first; the parser calls it for put and remove mappers
     * but not for get mappers.
     */
    public boolean isReturnTypeCollection() {
        return Collection.class.isAssignableFrom(method.getReturnType());
    }

    public boolean isTypeChecking() {
        return typeChecking;
    }

    public void setTypeChecking(boolean typeChecking) {
        this.typeChecking = typeChecking;
    }

    @Override
    public ResultHolder<CacheDTO> query(Object parameter) {
        // Put and remove mappers cannot serve reads: the error is logged at info level and then
        // thrown as an unchecked exception.
        if (cacheMethodCommand != CacheMethodCommand.get) {
            String errorMessage =
                    "the cache[" + cache.getName() + "] method[" + getMethodFullName()
                            + "] command error , sql command query only can match CacheGet!";
            logger.info(errorMessage);
            throw new CacheUncheckedException(errorMessage);
        }

        List<Parameter> parameterList = wraperParameter(parameter);
        logger.debug("parameterList:::" + parameterList);
        ResultHolder<CacheDTO> result = null;
        // The ResultHolder from the cache is returned unchanged, whether it holds a hit or a miss.
        result = cache.get(parameterList);

        return result;
    }

    /**
     * get and put commands store the values, remove command deletes them.
     */
    protected void doUpdate(List<CacheDTO> values) {
        // A get command also stores values, so rows that a cached read passes back here are
        // written into the cache.
        if (cacheMethodCommand == CacheMethodCommand.put || cacheMethodCommand == CacheMethodCommand.get) {
            doPut(values);
        } else if (cacheMethodCommand == CacheMethodCommand.remove) {
            doRemove(values);
        }
    }

    /**
     * Failures are handled according to the command: for get, a CrudException is printed and
     * dropped; for put, it is wrapped and thrown.
     */
    protected void doPut(List<CacheDTO> values) {
        try {
            cache.put(values);
        } catch (CrudException e) {
            // rows a query read are only missed again; an update the cache did not take is reported
            if (cacheMethodCommand == CacheMethodCommand.get) {
                e.printStackTrace();
            } else {
                throw new CacheUncheckedException(cache, "the cache could not be updated", e);
            }
        } catch (CacheStatusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike doPut, a CrudException here is always rethrown wrapped, and a CacheStatusException is
     * always only printed.
     */
    protected void doRemove(List<CacheDTO> values) {
        try {
            cache.remove(values);
        } catch (CacheStatusException e) {
            e.printStackTrace();
        } catch (CrudException e) {
            throw new CacheUncheckedException(cache, "the cache could not be updated", e);
        }
    }

    /**
     * With type checking, map values, collections and arrays are flattened into single values.
     */
    @Override
    public void update(Object value) {
        // A remove mapper with conditions treats the argument as query input rather than as rows.
        // For example, an argument with id 7 and a condition on id removes whatever cached rows
        // the cache returns for id 7. The type-checking flag has no effect on this path, and a
        // null result list removes nothing.
        if (cacheMethodCommand == CacheMethodCommand.remove && !parameterMapperMap.isEmpty()) {
            // the conditions select the cached rows to remove
            List<CacheDTO> rows = cache.get(wraperParameter(value)).getResults();
            if (rows != null) {
                doRemove(rows);
            }
            return;
        }
        List<Object> realValues = new ArrayList<Object>();
        // Flattening goes only one level deep. A Map such as {a=x, b=y} yields [x, y] and its keys
        // are dropped. A List [x, y] or an Object[] yields its elements. A primitive array such as
        // int[] is not an Object[], so it stays a single value, and so does a nested list.
        if (typeChecking) {
            if (value instanceof Map) {
                realValues.addAll(((Map) value).values());
            } else if (value instanceof Collection) {
                realValues.addAll((Collection) value);
            } else if (value instanceof Object[]) {
                realValues.addAll(Arrays.asList((Object[]) value));
            } else {
                realValues.add(value);
            }
        } else {
            // Without type checking, a collection argument is passed on as one element, so the
            // cache receives the collection itself as a row.
            realValues.add(value);
        }

        // This cast is unchecked; the element types are not verified before they reach the cache.
        doUpdate((List<CacheDTO>) realValues);
    }

    public MetaObject newMetaObject(Object object) {
        return MetaObject.forObject(object, objectFactory, objectWrapperFactory, reflectorFactory);
    }

    /**
     * Builds the cache query parameters by evaluating each mapper's value expression against the argument.
     */
    protected List<Parameter> wraperParameter(Object parameter) {
        MetaObject metaObject = newMetaObject(parameter);
        logger.debug("parameterMapperMap:::" + parameterMapperMap);
        // One Parameter is built per ParameterMapper, in HashMap iteration order rather than the
        // order of the conditions in the annotation.
        List<Parameter> parameterList = new ArrayList<Parameter>(parameterMapperMap.size());

        for (ParameterMapper parameterMapper : parameterMapperMap.values()) {
            Parameter param =
                    DefaultParameter.newInstance(parameterMapper.getParameterName(), parameterMapper.getColumnName(),
                            parameterMapper.getOperation());

            // a lone plain argument is the value itself, as in MyBatis
            Object value = parameter == null || SimpleTypeRegistry.isSimpleType(parameter.getClass()) ? parameter
                    : metaObject.getValue(parameterMapper.getValueExpression());
            param.setValue(value);

            parameterList.add(param);
        }

        return parameterList;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the full method name, the value expression, the command and the parameter
        // mappers; the cache, the Method and the type-checking flag are not compared.
        // methodFullName and cacheMethodCommand must be set before this is called, because they
        // are dereferenced directly.
        if (!(obj instanceof DefaultMethodMapper)) {
            return false;
        }

        DefaultMethodMapper<?> target = (DefaultMethodMapper<?>) obj;
        if (!(methodFullName.equals(target.getMethodFullName()))) {
            return false;
        }

        if (!ObjectUtils.nullSafeEquals(valueExpress, target.getValueExpress())) {
            return false;
        }

        if (!(cacheMethodCommand.equals(target.getCacheMethodCommand()))) {
            return false;
        }

        if (!(parameterMapperMap.equals(target.getParameterMapperMap()))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Only the full method name is hashed, which keeps the hash consistent with equals because
        // equal mappers share that name. Overloads share a full name, so they share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + methodFullName.hashCode();

        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("<MethodMapper ");
        buf.append(" methodName ='" + methodFullName + "' ");
        buf.append(" cache ='" + cache.getName() + "' ");
        buf.append(" cacheMethodCategory ='" + cacheMethodCommand + "' ");
        return buf.toString();
    }
}
