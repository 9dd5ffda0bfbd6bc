/*
 * Declared, beside CacheMissedException, by getAndCheckResult, the query handler's single-result
 * accessor. Its constructors mirror CacheMissedException's: each forwards the message, the cause
 * and optionally the cache instance unchanged to CacheException.
 */
package com.jallavia.hollyhock.cache.executor;

import com.jallavia.hollyhock.cache.common.CacheException;
import com.jallavia.hollyhock.cache.core.CacheInstance;

public class CacheTooManyRowsException extends CacheException
{


    private static final long serialVersionUID = -5697032612206997221L;

    public CacheTooManyRowsException()
    {
    }

    public CacheTooManyRowsException(String msg)
    {
        super(msg);
    }

    public CacheTooManyRowsException(Throwable cause)
    {
        super(cause);
    }

    public CacheTooManyRowsException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public CacheTooManyRowsException(CacheInstance<?> cache, String msg)
    {
        super(cache, msg);
    }

    public CacheTooManyRowsException(CacheInstance<?> cache, String msg,
            Throwable cause)
    {
        super(cache, msg, cause);
    }

}
