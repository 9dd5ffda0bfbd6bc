/*
 * Declares the MyBatis mapper for queue handle rows keyed by queueHandleCode. It has no
 * example-based delete or update, so writes go through insert and the primary-key methods, each
 * tagged for the SysQueueHandles cache type.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueueHandlesExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysQueueHandlesMapper {
    long countByExample(SysQueueHandlesExample example);

    @CacheRemove(cacheType = SysQueueHandles.class,coditions = {@Condition(parameterName = "queueHandleCode",value = "queueHandleCode")})
    int deleteByPrimaryKey(@Param("queueHandleCode") String queueHandleCode);

    @CachePut(cacheType = SysQueueHandles.class)
    int insert(SysQueueHandles record);

    @CachePut(cacheType = SysQueueHandles.class)
    int insertSelective(SysQueueHandles record);

    List<SysQueueHandles> selectByExample(SysQueueHandlesExample example);

    @CacheGet(cacheType = SysQueueHandles.class,coditions = {@Condition(parameterName = "queueHandleCode",operation = "=",value = "queueHandleCode")})
    SysQueueHandles selectByPrimaryKey(@Param("queueHandleCode") String queueHandleCode);

    List<SysQueueHandles> selectAll();

    /**
     * Returns the affected row count; zero means no row matched the record's key.
     */
    @CachePut(cacheType = SysQueueHandles.class)
    int updateByPrimaryKeySelective(SysQueueHandles record);

    @CachePut(cacheType = SysQueueHandles.class)
    int updateByPrimaryKey(SysQueueHandles record);
}
