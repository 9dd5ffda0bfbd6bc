/*
 * Declares the MyBatis mapper for producer assignments, rows keyed by queueCode and
 * assignTargetCode. Key reads and deletes take a whole SysQueueProducerAssign as the key holder.
 * Besides the key read, it offers list reads by queue and by assignTargetCode with assignType, all
 * tagged with CacheGet for the SysQueueProducerAssign cache type. Inserts and key updates carry
 * CachePut.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueueProducerAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueProducerAssignExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysQueueProducerAssignMapper {
    long countByExample(SysQueueProducerAssignExample example);

    /**
     * Key parts come from the record passed in, since no argument is bound under either condition
     * name.
     */
    @CacheRemove(cacheType = SysQueueProducerAssign.class,coditions = {@Condition(parameterName = "assignTargetCode", value = "assignTargetCode"),@Condition(parameterName = "queueCode", value = "queueCode")})
    int deleteByPrimaryKey(SysQueueProducerAssign record);

    @CachePut(cacheType = SysQueueProducerAssign.class)
    int insert(SysQueueProducerAssign record);

    @CachePut(cacheType = SysQueueProducerAssign.class)
    int insertSelective(SysQueueProducerAssign record);

    List<SysQueueProducerAssign> selectByExample(SysQueueProducerAssignExample example);

    List<SysQueueProducerAssign> selectAll();

    /**
     * Takes a full record as the key holder. MyBatis returns null when the pair matches no row.
     */
    @CacheGet(cacheType = SysQueueProducerAssign.class,coditions = {@Condition(parameterName = "queueCode",value = "queueCode"),@Condition(parameterName = "assignTargetCode",value = "assignTargetCode")})
    SysQueueProducerAssign selectByPrimaryKey(SysQueueProducerAssign record);

    @CacheGet(cacheType = SysQueueProducerAssign.class,coditions = {@Condition(parameterName = "queueCode",operation = "=",value = "queueCode")})
    List<SysQueueProducerAssign> selectByQueueCode(@Param("queueCode") String queueCode);

    @CacheGet(cacheType = SysQueueProducerAssign.class,coditions = {@Condition(parameterName = "assignTargetCode",operation = "=",value = "assignTargetCode"),@Condition(parameterName = "assignType",operation = "=",value = "assignType")})
    List<SysQueueProducerAssign> selectByExternalSystemCode(@Param("assignTargetCode") String assignTargetCode, @Param("assignType") String assignType);

    @CachePut(cacheType = SysQueueProducerAssign.class)
    int updateByPrimaryKeySelective(SysQueueProducerAssign record);

    @CachePut(cacheType = SysQueueProducerAssign.class)
    int updateByPrimaryKey(SysQueueProducerAssign record);
}
