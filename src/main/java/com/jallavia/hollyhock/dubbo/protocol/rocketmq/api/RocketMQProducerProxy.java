package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

import com.alibaba.rocketmq.client.producer.SendResult;

/**
 * Proxy interface of the producer
 * 
 */
public interface RocketMQProducerProxy {

	/**
	 * send
	 * @param keys
	 * @param tags
	 * @param message
	 * @return send result
	 */
	public <T> SendResult send(String keys, String tags, T message);
	
	/**
	 * sendOneway
	 * @param keys
	 * @param tags
	 * @param message
	 */
	public <T> void sendOneway(String keys, String tags, T message);
	
}
