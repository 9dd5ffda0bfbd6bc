/*
 * Declares the MyBatis mapper for queue rows keyed by queueCode, with group reads filtering on
 * queueGroupCode. Primary-key and group reads are tagged with CacheGet, inserts and key updates
 * with CachePut, and the key delete with CacheRemove, all for the SysQueues cache type. The
 * example-based methods carry none.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.dto.SysQueuesExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysQueuesMapper {
    long countByExample(SysQueuesExample example);

    int deleteByExample(SysQueuesExample example);

    @CacheRemove(cacheType = SysQueues.class,coditions = {@Condition(parameterName = "queueCode",value = "queueCode")})
    int deleteByPrimaryKey(@Param("queueCode") String queueCode);

    @CachePut(cacheType = SysQueues.class)
    int insert(SysQueues record);

    @CachePut(cacheType = SysQueues.class)
    int insertSelective(SysQueues record);

    List<SysQueues> selectByExample(SysQueuesExample example);

    List<SysQueues> selectAll();

    /**
     * Returns all queues of one group as a list, empty when the group has none. The condition
     * matches on queueGroupCode rather than on the key.
     */
    @CacheGet(cacheType = SysQueues.class,coditions = {@Condition(parameterName = "queueGroupCode",operation = "=",value = "queueGroupCode")})
    List<SysQueues> selectByGroup(@Param("queueGroupCode") String queueGroupCode);

    /**
     * Same signature and cache condition as selectByPrimaryKey below; the two differ only in the
     * statement id they map to.
     */
    @CacheGet(cacheType = SysQueues.class,coditions = {@Condition(parameterName = "queueCode",operation = "=",value = "queueCode")})
    SysQueues selectQueueCode(@Param("queueCode") String queueCode);

    @CacheGet(cacheType = SysQueues.class,coditions = {@Condition(parameterName = "queueCode",operation = "=",value = "queueCode")})
    SysQueues selectByPrimaryKey(@Param("queueCode") String queueCode);

    /**
     * Returns the count of rows that the example matched and the statement changed.
     */
    int updateByExampleSelective(@Param("record") SysQueues record, @Param("example") SysQueuesExample example);

    int updateByExample(@Param("record") SysQueues record, @Param("example") SysQueuesExample example);

    @CachePut(cacheType = SysQueues.class)
    int updateByPrimaryKeySelective(SysQueues record);

    @CachePut(cacheType = SysQueues.class)
    int updateByPrimaryKey(SysQueues record);
}
