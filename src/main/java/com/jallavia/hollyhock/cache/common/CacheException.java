/*
 * Checked exception that can carry the CacheInstance it concerns. The constructors that take a
 * cache prefix the message with that cache's name, and CacheUncheckedException reuses the same
 * prefix helper.
 */
package com.jallavia.hollyhock.cache.common;

import com.jallavia.hollyhock.cache.core.CacheInstance;

public class CacheException extends Exception {
	
	protected CacheInstance<?> cache;

	private static final long serialVersionUID = -4936707075951918023L;

	public CacheException() {
		super();
	}

	public CacheException(String msg) {
		super(msg);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}
	
	public CacheException(String msg, Throwable cause) {
        super(msg, cause);
    }
	
	public CacheException(CacheInstance<?> cache, String msg) {
		this(getCacheSimpleDescription(cache) + msg);
		this.cache = cache;
	}
	
	public CacheException(CacheInstance<?> cache, String msg, Throwable cause) {
		this(getCacheSimpleDescription(cache) + msg, cause);
		this.cache = cache;
	}

	public CacheInstance<?> getCache() {
		return cache;
	}

	public void setCache(CacheInstance<?> cache) {
		this.cache = cache;
	}
	
	/**
	 * For a cache named orders this returns " cache【orders】error:", and the caller's text is
	 * appended right after the colon. The cache must not be null.
	 */
	public static String getCacheSimpleDescription(CacheInstance<?> cache) {
		return " cache【" + cache.getName() + "】error:";
	}
}
