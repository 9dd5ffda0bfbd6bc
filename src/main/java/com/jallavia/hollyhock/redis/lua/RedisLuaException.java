/*
 * Exception thrown by RedisLua for null arguments, unreadable script files and missing or failing
 * scripts; its constructors pass message and cause straight on to RedisException.
 */
package com.jallavia.hollyhock.redis.lua;

import com.jallavia.hollyhock.redis.RedisException;

public class RedisLuaException extends RedisException {

	/**
	 * <code>serialVersionUID</code>.
	 */
	private static final long serialVersionUID = 1L;

	public RedisLuaException() {
		super();
	}

	public RedisLuaException(String msg) {
		super(msg);
	}

	public RedisLuaException(Throwable cause) {
		super(cause);
	}

	public RedisLuaException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
