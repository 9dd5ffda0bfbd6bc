/*
 * Checked cache exception for a failed data load; it wraps the cause.
 */
package com.jallavia.hollyhock.cache.loader;

import com.jallavia.hollyhock.cache.common.CacheException;

/**
 * cache加载出错异常
 */
public class CacheLoadException extends CacheException {

	private static final long serialVersionUID = -2614792200590914886L;

	public CacheLoadException(Throwable e) {
		super(e);
	}

}
