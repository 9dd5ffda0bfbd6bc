package com.jallavia.hollyhock.cache.executor;

import com.jallavia.hollyhock.cache.core.EnhancedCache;

/**
 * 写入缓存回调接口
 * 
 * 
 */
public interface CachePutterCallback {

    /**
     * 写入缓存回调
     * 
     * @param hollyhockCache
     *            缓存
     */
    <T> void doPut(EnhancedCache<T> hollyhockCache);

}
