package com.jallavia.hollyhock.cache.registry;

/**
 *  状态变更监听器
 *
 */
public interface StatusListener {
	/**
	 * 状态变更时调用
	 * @param status
	 */
	void handleStatusChanged(int status);
}
