/*
 * Declares the MyBatis mapper for the link between queues and external systems. Its key combines
 * queueCode and externalSystemCode and is passed as a SysQueueEsAssignKey. Reads by key and by
 * queue are tagged with CacheGet, and inserts and primary-key updates with CachePut, for the
 * SysQueueEsAssign cache type.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueueEsAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueEsAssignExample;
import com.jallavia.hollyhock.mq.dto.SysQueueEsAssignKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysQueueEsAssignMapper {
    long countByExample(SysQueueEsAssignExample example);

    /**
     * Both key parts appear as conditions and are read from the key object, since neither is a
     * bound parameter name.
     */
    @CacheRemove(cacheType = SysQueueEsAssign.class,coditions = {@Condition(parameterName = "externalSystemCode",value = "externalSystemCode"), @Condition(parameterName = "queueCode",value = "queueCode")})
    int deleteByPrimaryKey(SysQueueEsAssignKey key);

    @CachePut(cacheType = SysQueueEsAssign.class)
    int insert(SysQueueEsAssign record);

    @CachePut(cacheType = SysQueueEsAssign.class)
    int insertSelective(SysQueueEsAssign record);

    List<SysQueueEsAssign> selectByExample(SysQueueEsAssignExample example);

    List<SysQueueEsAssign> selectAll();

    @CacheGet(cacheType = SysQueueEsAssign.class,coditions = {@Condition(parameterName = "queueCode",value = "queueCode"), @Condition(parameterName = "externalSystemCode",value = "externalSystemCode")})
    SysQueueEsAssign selectByPrimaryKey(SysQueueEsAssignKey key);

    /**
     * Returns every assignment for one queue as a list. An unknown queueCode yields an empty list
     * from MyBatis, not null.
     */
    @CacheGet(cacheType = SysQueueEsAssign.class,coditions = {@Condition(parameterName = "queueCode",operation = "=",value = "queueCode")})
    List<SysQueueEsAssign> selectByQueueCode(@Param("queueCode") String queueCode);

    @CachePut(cacheType = SysQueueEsAssign.class)
    int updateByPrimaryKeySelective(SysQueueEsAssign record);

    @CachePut(cacheType = SysQueueEsAssign.class)
    int updateByPrimaryKey(SysQueueEsAssign record);
}
