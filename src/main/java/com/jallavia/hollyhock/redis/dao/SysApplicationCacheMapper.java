package com.jallavia.hollyhock.redis.dao;

import com.jallavia.hollyhock.redis.dto.SysApplicationCache;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 应用缓存配置表 mapper
 *
 */
public interface SysApplicationCacheMapper {
    //Insert row
    int insert(SysApplicationCache cache);

    //Update row
    int update(SysApplicationCache cache);

    //Query single row
    SysApplicationCache getApplication(@Param("productLine") String productLine, @Param("applicationGroup") String applicationGroup, @Param("applicationCode") String applicationCode);

    //Query all rows
    List<SysApplicationCache> getAll();
}
