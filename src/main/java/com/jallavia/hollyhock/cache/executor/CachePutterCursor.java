package com.jallavia.hollyhock.cache.executor;

import java.util.List;

/**
 * 为准备装载数据库查询结果集数据的游标结构
 * 
 * 
 */
public interface CachePutterCursor<CacheDTO> {

    /**
     * 每次获取一批，如有更多则接着拿，拿干净
     */
    List<CacheDTO> next();

}
