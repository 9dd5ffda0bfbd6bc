package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

import com.jallavia.hollyhock.dubbo.protocol.rocketmq.MessageListenerConcurrentlyWraper;

/**
 * Proxy interface of the push consumer, consuming messages concurrently
 * 
 */
public interface RocketMQPushConsumerProxy {
    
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
