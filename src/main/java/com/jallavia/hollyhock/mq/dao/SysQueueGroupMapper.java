/*
 * Declares the MyBatis mapper for queue group rows keyed by queueGroupCode. Its example-based
 * methods carry no cache annotation, while its primary-key methods are tagged for the
 * SysQueueGroup cache type.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysQueueGroup;
import com.jallavia.hollyhock.mq.dto.SysQueueGroupExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysQueueGroupMapper {
    long countByExample(SysQueueGroupExample example);

    int deleteByExample(SysQueueGroupExample example);

    /**
     * Takes a whole record rather than the key, so the queueGroupCode condition refers to the
     * record's value.
     */
    @CacheRemove(cacheType = SysQueueGroup.class,coditions = {@Condition(parameterName = "queueGroupCode",value = "queueGroupCode")})
    int deleteByPrimaryKey(SysQueueGroup record);

    @CachePut(cacheType = SysQueueGroup.class)
    int insert(SysQueueGroup record);

    @CachePut(cacheType = SysQueueGroup.class)
    int insertSelective(SysQueueGroup record);

    List<SysQueueGroup> selectByExample(SysQueueGroupExample example);

    List<SysQueueGroup> selectAll();

    /**
     * The parameter named record is a String bound as queueGroupCode. Null comes back when no
     * group matches.
     */
    @CacheGet(cacheType = SysQueueGroup.class,coditions = {@Condition(parameterName = "queueGroupCode",operation = "=",value = "queueGroupCode")})
    SysQueueGroup selectByPrimaryKey(@Param("queueGroupCode") String record);

    int updateByExampleSelective(@Param("record") SysQueueGroup record, @Param("example") SysQueueGroupExample example);

    int updateByExample(@Param("record") SysQueueGroup record, @Param("example") SysQueueGroupExample example);

    @CachePut(cacheType = SysQueueGroup.class)
    int updateByPrimaryKeySelective(SysQueueGroup record);

    @CachePut(cacheType = SysQueueGroup.class)
    int updateByPrimaryKey(SysQueueGroup record);
}
