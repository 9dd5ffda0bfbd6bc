/*
 * Callback that works on a query through the CacheQueryHandler passed to it.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.executor.CacheQueryHandler;

public interface ParameterHandler<CacheDTO> {
    void doHandle(CacheQueryHandler<CacheDTO> queryHandler);
}
