/*
 * Declares the MyBatis mapper for queue configuration rows keyed by queueConfigCode. Besides the
 * usual example-based and primary-key methods, it has a WithBLOBs twin for the example select, the
 * example update and the primary-key update. Each twin takes the same arguments as its plain form
 * but maps to its own statement. Primary-key writes and reads are tagged for the SysQueueConfigs
 * cache type.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigs;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigsExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * sys_queue_configs服务接口
 *
 */
public interface SysQueueConfigsMapper {
    long countByExample(SysQueueConfigsExample example);

    int deleteByExample(SysQueueConfigsExample example);

    @CacheRemove(cacheType = SysQueueConfigs.class,coditions = {@Condition(parameterName = "queueConfigCode", value = "queueConfigCode")})
    int deleteByPrimaryKey(String queueConfigCode);

    @CachePut(cacheType = SysQueueConfigs.class)
    int insert(SysQueueConfigs record);

    @CachePut(cacheType = SysQueueConfigs.class)
    int insertSelective(SysQueueConfigs record);

    /**
     * Same example argument and result type as selectByExample; only the statement it maps to
     * differs.
     */
    List<SysQueueConfigs> selectByExampleWithBLOBs(SysQueueConfigsExample example);

    List<SysQueueConfigs> selectByExample(SysQueueConfigsExample example);

    List<SysQueueConfigs> selectAll();

    @CacheGet(cacheType = SysQueueConfigs.class,coditions = {@Condition(parameterName = "queueConfigCode",operation = "=",value = "queueConfigCode")})
    SysQueueConfigs selectByPrimaryKey(@Param("queueConfigCode") String queueConfigCode);

    int updateByExampleSelective(@Param("record") SysQueueConfigs record, @Param("example") SysQueueConfigsExample example);

    int updateByExampleWithBLOBs(@Param("record") SysQueueConfigs record, @Param("example") SysQueueConfigsExample example);

    int updateByExample(@Param("record") SysQueueConfigs record, @Param("example") SysQueueConfigsExample example);

    @CachePut(cacheType = SysQueueConfigs.class)
    int updateByPrimaryKeySelective(SysQueueConfigs record);

    /**
     * Tagged like the other primary-key updates, so whichever form a caller picks carries the same
     * cache annotation.
     */
    @CachePut(cacheType = SysQueueConfigs.class)
    int updateByPrimaryKeyWithBLOBs(SysQueueConfigs record);

    @CachePut(cacheType = SysQueueConfigs.class)
    int updateByPrimaryKey(SysQueueConfigs record);
}
