/*
 * Declares the MyBatis mapper for front-end system configuration rows, keyed by
 * frontEndSystemCode. Each method maps by name to a SQL statement, and writes return the number of
 * affected rows. The primary-key reads and writes also carry annotations from the project's cache
 * package, naming SysFrontEndSystems as the cache type. In each read condition the parameterName
 * matches the @Param name used on that read.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysFrontEndSystems;
import com.jallavia.hollyhock.mq.dto.SysFrontEndSystemsExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 前置机系统配置 Mapper
 */
public interface SysFrontEndSystemsMapper {
    long countByExample(SysFrontEndSystemsExample example);

    int deleteByExample(SysFrontEndSystemsExample example);

    /**
     * No argument is bound under the name frontEndSystemCode here, so the condition refers to that
     * field of the record passed in.
     */
    @CacheRemove(cacheType = SysFrontEndSystems.class,coditions = {@Condition(parameterName = "frontEndSystemCode",value = "frontEndSystemCode")})
    int deleteByPrimaryKey(SysFrontEndSystems record);

    @CachePut(cacheType = SysFrontEndSystems.class)
    int insert(SysFrontEndSystems record);

    @CachePut(cacheType = SysFrontEndSystems.class)
    int insertSelective(SysFrontEndSystems record);

    List<SysFrontEndSystems> selectByExample(SysFrontEndSystemsExample example);

    List<SysFrontEndSystems> selectAll();
    /**
     * 根据系统code取配置信息
     * @param frontEndSystemCode
     * @return SysFrontEndSystems
     */
    @CacheGet(cacheType = SysFrontEndSystems.class,coditions = {@Condition(parameterName = "frontEndSystemCode",operation = "=",value = "frontEndSystemCode")})
    SysFrontEndSystems selectByPrimaryKey(@Param("frontEndSystemCode") String frontEndSystemCode);

    /**
     * Looks up by externalSystemCode instead of the primary key. MyBatis returns null when no row
     * matches and throws if more than one row does.
     */
    @CacheGet(cacheType = SysFrontEndSystems.class,coditions = {@Condition(parameterName = "externalSystemCode",operation = "=",value = "externalSystemCode")})
    SysFrontEndSystems selectByExternalSystemCode(@Param("externalSystemCode") String externalSystemCode);

    int updateByExampleSelective(@Param("record") SysFrontEndSystems record, @Param("example") SysFrontEndSystemsExample example);

    int updateByExample(@Param("record") SysFrontEndSystems record, @Param("example") SysFrontEndSystemsExample example);

    @CachePut(cacheType = SysFrontEndSystems.class)
    int updateByPrimaryKeySelective(SysFrontEndSystems record);

    @CachePut(cacheType = SysFrontEndSystems.class)
    int updateByPrimaryKey(SysFrontEndSystems record);
    /**
     * 根据系统code获取取配置信息
     * @param frontEndSystemCode
     * @return SysFrontEndSystems
     */
    @CacheGet(cacheType = SysFrontEndSystems.class,coditions = {@Condition(parameterName = "frontEndSystemCode",operation = "=",value = "frontEndSystemCode")})
    SysFrontEndSystems selectUrl(@Param("frontEndSystemCode") String frontEndSystemCode );
}
