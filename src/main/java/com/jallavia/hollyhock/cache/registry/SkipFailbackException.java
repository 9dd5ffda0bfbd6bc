/*
 * Unchecked wrapper that tells AbstractStatusRegistry to throw its cause at once instead of
 * queuing a retry.
 */
package com.jallavia.hollyhock.cache.registry;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;

public class SkipFailbackException  extends CacheUncheckedException{

	private static final long serialVersionUID = -1627334508626003187L;

	public SkipFailbackException(Throwable cause) {
        super(cause);
    }
	
	/**
	 * Skips capturing a stack trace; the wrapped cause holds the useful one.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
    
}
