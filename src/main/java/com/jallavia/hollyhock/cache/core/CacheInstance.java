package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.registry.StatusListener;

/**
 * 缓存实体操作对象
 */
public interface CacheInstance<CacheDTO> extends EnhancedCache<CacheDTO>, Status, StatusListener {

}
