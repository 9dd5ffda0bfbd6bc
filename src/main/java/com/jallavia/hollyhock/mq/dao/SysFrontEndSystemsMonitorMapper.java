/*
 * Declares the MyBatis mapper for front-end system monitor rows, laid out like the front-end
 * system mapper. The example-based count, delete, select and update methods carry no cache
 * annotation. Insert, primary-key update, delete and read are tagged for the
 * SysFrontEndSystemsMonitor cache type, keyed on frontEndSystemCode.
 */
package com.jallavia.hollyhock.mq.dao;

import com.jallavia.hollyhock.cache.annotation.CacheGet;
import com.jallavia.hollyhock.cache.annotation.CachePut;
import com.jallavia.hollyhock.cache.annotation.CacheRemove;
import com.jallavia.hollyhock.cache.annotation.Condition;
import com.jallavia.hollyhock.mq.dto.SysFrontEndSystemsMonitor;
import com.jallavia.hollyhock.mq.dto.SysFrontEndSystemsMonitorExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysFrontEndSystemsMonitorMapper {
    long countByExample(SysFrontEndSystemsMonitorExample example);

    int deleteByExample(SysFrontEndSystemsMonitorExample example);

    @CacheRemove(cacheType = SysFrontEndSystemsMonitor.class,coditions = {@Condition(parameterName = "frontEndSystemCode",value = "frontEndSystemCode")})
    int deleteByPrimaryKey(SysFrontEndSystemsMonitor record);

    @CachePut(cacheType = SysFrontEndSystemsMonitor.class)
    int insert(SysFrontEndSystemsMonitor record);

    @CachePut(cacheType = SysFrontEndSystemsMonitor.class)
    int insertSelective(SysFrontEndSystemsMonitor record);

    List<SysFrontEndSystemsMonitor> selectByExample(SysFrontEndSystemsMonitorExample example);

    List<SysFrontEndSystemsMonitor> selectAll();

    /**
     * The Java parameter is called record but is bound as frontEndSystemCode, and that bound name
     * is what both the SQL and the cache condition see. A missing row gives null.
     */
    @CacheGet(cacheType = SysFrontEndSystemsMonitor.class,coditions = {@Condition(parameterName = "frontEndSystemCode",operation = "=",value = "frontEndSystemCode")})
    SysFrontEndSystemsMonitor selectByPrimaryKey(@Param("frontEndSystemCode") String record);

    /**
     * Returns the number of rows the statement reports as changed; zero means the example matched
     * nothing.
     */
    int updateByExampleSelective(@Param("record") SysFrontEndSystemsMonitor record, @Param("example") SysFrontEndSystemsMonitorExample example);

    int updateByExample(@Param("record") SysFrontEndSystemsMonitor record, @Param("example") SysFrontEndSystemsMonitorExample example);

    @CachePut(cacheType = SysFrontEndSystemsMonitor.class)
    int updateByPrimaryKeySelective(SysFrontEndSystemsMonitor record);

    @CachePut(cacheType = SysFrontEndSystemsMonitor.class)
    int updateByPrimaryKey(SysFrontEndSystemsMonitor record);
}
