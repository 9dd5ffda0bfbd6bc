/*
 * No-op mapper that the parser returns when the named or typed cache cannot be found. Every query
 * returns a default missed result, every update is ignored, and the setters discard their input.
 * This lets the parser configure it exactly as it configures a real mapper.
 */
package com.jallavia.hollyhock.cache.mapper;

import com.jallavia.hollyhock.cache.core.CacheResultHolder;
import com.jallavia.hollyhock.cache.core.ResultHolder;

import java.lang.reflect.Method;

/**
 *
 * ClassName: DummyMethodMapper 
 * Function: DummyMethodMapper
 */
public class DummyMethodMapper<CacheDTO> implements MethodMapper<CacheDTO> {

    public ResultHolder query(Object parameter) {

        return CacheResultHolder.defaultMissedResult(Object.class, false);
    }

    @Override
    public void update(Object value) {

        return;
    }

    @Override
    public void setCacheMethodCommand(CacheMethodCommand cacheHandlerCategory) {

    }

    @Override
    public void setMethodFullName(String methodFullName) {

    }

    @Override
    public void putParameterMapper(ParameterMapper parameterMapper) {

    }

    @Override
    public void setMethod(Method method) {

    }

    @Override
    public void setValueExpress(String valueExpress) {

    }

    @Override
    public void setTypeChecking(boolean typeChecking) {

    }
}
