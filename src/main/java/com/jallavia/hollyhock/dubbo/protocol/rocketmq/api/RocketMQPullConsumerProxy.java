package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

import com.jallavia.hollyhock.dubbo.protocol.rocketmq.MessageListenerConcurrentlyWraper;

/**
 * Proxy interface of the pull consumer
 * 
 */
public interface RocketMQPullConsumerProxy {
    
	/**
	 * register message listener
	 * @param listener
	 */
	public void registerMessageListener(MessageListenerConcurrentlyWraper listener);
	
	/**
	 * start
	 */
	public void start();
	
	/**
	 * shutdown
	 */
	public void shutdown();
	
}
