/*
 * Declares the MyBatis mapper for links between queues and queue handles, keyed by queueCode and
 * queueHandleCode through SysQueueHandleAssignKey. Reads by the full key and by queueCode alone
 * are tagged with CacheGet. Writes by key are tagged with CachePut or CacheRemove, all for the
 * SysQueueHandleAssign cache type. The example-based methods carry no cache annotation.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssignExample;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssignKey;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysQueueHandleAssignMapper {
    long countByExample(SysQueueHandleAssignExample example);

    int deleteByExample(SysQueueHandleAssignExample example);

    /**
     * Both key parts are listed as conditions, in the same order as in the key read below.
     */
    @CacheRemove(cacheType = SysQueueHandleAssign.class,coditions = {@Condition(parameterName = "queueCode",value = "queueCode"),@Condition(parameterName = "queueHandleCode",value = "queueHandleCode")})
    int deleteByPrimaryKey(SysQueueHandleAssignKey key);

    @CachePut(cacheType = SysQueueHandleAssign.class)
    int insert(SysQueueHandleAssign record);

    @CachePut(cacheType = SysQueueHandleAssign.class)
    int insertSelective(SysQueueHandleAssign record);

    List<SysQueueHandleAssign> selectByExample(SysQueueHandleAssignExample example);

    List<SysQueueHandleAssign> selectAll();

    @CacheGet(cacheType = SysQueueHandleAssign.class,coditions = {@Condition(parameterName = "queueCode",operation = "=",value = "queueCode")})
    List<SysQueueHandleAssign> selectByQueueCode(@Param("queueCode") String queueCode);

    /**
     * Needs both parts of the key. MyBatis returns null when nothing matches and throws if the
     * pair matches more than one row.
     */
    @CacheGet(cacheType = SysQueueHandleAssign.class,coditions = {@Condition(parameterName = "queueCode",value = "queueCode"),@Condition(parameterName = "queueHandleCode",value = "queueHandleCode")})
    SysQueueHandleAssign selectByPrimaryKey(SysQueueHandleAssignKey key);

    int updateByExampleSelective(@Param("record") SysQueueHandleAssign record, @Param("example") SysQueueHandleAssignExample example);

    int updateByExample(@Param("record") SysQueueHandleAssign record, @Param("example") SysQueueHandleAssignExample example);

    @CachePut(cacheType = SysQueueHandleAssign.class)
    int updateByPrimaryKeySelective(SysQueueHandleAssign record);

    @CachePut(cacheType = SysQueueHandleAssign.class)
    int updateByPrimaryKey(SysQueueHandleAssign record);
}
