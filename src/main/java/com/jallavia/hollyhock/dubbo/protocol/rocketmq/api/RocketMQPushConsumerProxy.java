package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

import com.jallavia.hollyhock.dubbo.protocol.rocketmq.MessageListenerConcurrentlyWraper;

/**
 * Proxy interface of the push consumer, consuming messages concurrently
 * 
 */
public interface RocketMQPushConsumerProxy {
    
	/**
	 * register message listener
	 * @param lister
	 */
	public void registerMessageListener(MessageListenerConcurrentlyWraper lister);
	
	/**
	 * start
	 */
	public void start();
	
	/**
	 * shutdown
	 */
	public void shutdown();
}
