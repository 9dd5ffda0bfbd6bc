/*
 * Unchecked counterpart of CacheException with the same constructors and the same optional
 * CacheInstance, so cache errors can propagate without throws clauses. GlobalContainer throws it
 * for duplicate registrations.
 */
package com.jallavia.hollyhock.cache.common;

import com.jallavia.hollyhock.cache.core.CacheInstance;

public class CacheUncheckedException extends RuntimeException {

	private CacheInstance<?> cache;

	private static final long serialVersionUID = 2200550261609730410L;

	public CacheUncheckedException() {
		super();
	}

	public CacheUncheckedException(String msg) {
		super(msg);
	}

	public CacheUncheckedException(Throwable cause) {
		super(cause);
	}
	
	public CacheUncheckedException(String msg, Throwable cause) {
        super(msg, cause);
    }
	
	public CacheUncheckedException(CacheInstance<?> cache, String msg) {
		// Uses the same cache-name prefix as CacheException, so both exception types word cache
		// errors alike.
		this(CacheException.getCacheSimpleDescription(cache) + msg);
		this.cache = cache;
	}
	
	public CacheUncheckedException(CacheInstance<?> cache, String msg, Throwable cause) {
		this(CacheException.getCacheSimpleDescription(cache) + msg, cause);
		this.cache = cache;
	}

	public CacheInstance<?> getCache() {
		return cache;
	}

	public void setCache(CacheInstance<?> cache) {
		this.cache = cache;
	}
}
