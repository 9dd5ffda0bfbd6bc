/*
 * Signals that a cache lookup found no result; the query handler's getAndCheckResult and
 * getAndCheckResultList declare it. Each constructor passes its arguments unchanged to
 * CacheException, and the cache-aware ones also hand over the cache instance.
 */
package com.jallavia.hollyhock.cache.executor;

import com.jallavia.hollyhock.cache.common.CacheException;
import com.jallavia.hollyhock.cache.core.CacheInstance;

public class CacheMissedException extends CacheException
{

    private static final long serialVersionUID = -6424983732488543005L;

    public CacheMissedException()
    {
    }

    public CacheMissedException(String msg)
    {
        super(msg);
    }

    public CacheMissedException(Throwable cause)
    {
        super(cause);
    }

    public CacheMissedException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public CacheMissedException(CacheInstance<?> cache, String msg)
    {
        super(cache, msg);
    }

    public CacheMissedException(CacheInstance<?> cache, String msg,
            Throwable cause)
    {
        super(cache, msg, cause);
    }

    
}
