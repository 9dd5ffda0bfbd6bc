package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

import com.alibaba.rocketmq.client.producer.SendResult;

/**
 * Proxy interface of the producer
 * 
 */
public interface RocketMQProducerProxy {

	/**
	 * send
	 * @param topic
	 * @param tags
	 * @param message
	 * @return send result
	 */
	public <T> SendResult send(String topic, String tags, T message);
	
	/**
	 * sendOneway
	 * @param topic
	 * @param tags
	 * @param message
	 */
	public <T> void sendOneway(String topic, String tags, T message);
	
}
