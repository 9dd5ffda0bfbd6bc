/*
 * The three cache operations a mapped method can perform.
 */
package com.jallavia.hollyhock.cache.mapper;

public enum CacheMethodCommand {
	get, put, remove;

}
