/*
 * Checked cache exception that keeps the Status it reports; the message joins the status, its
 * description and the caller's text.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheException;

/**
 * 缓存状态异常类
 * @see com.jallavia.hollyhock.cache.core.Status
 */
public class CacheStatusException extends CacheException {
	Status status;
	private static final long serialVersionUID = -2801549794396534904L;
	
	public CacheStatusException() {}
	public CacheStatusException(Status status,String msg) {
		super("instance status【"+status+"】 "+getInstanceMessage(status)+" error: " + msg);
		this.status = status;
	}
	
	/**
	 * The status must be non-null here, since its description is read.
	 */
	private static String getInstanceMessage(Status status) {
		return "instance status is " + status.getStatusdescription();
	}
	

}
