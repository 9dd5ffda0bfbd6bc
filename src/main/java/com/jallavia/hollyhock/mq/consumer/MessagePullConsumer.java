package com.jallavia.hollyhock.mq.consumer;

import com.jallavia.hollyhock.mq.MQException;

/**
 * 消息Pull消费者
 */
public interface MessagePullConsumer<T> extends MessageConsumer<T>{
	
	/**
	 * 拉取消息
	 * @throws MQException 
	 */
	void doPull() throws MQException;
	
	/**
	 * 拉取消息
	 * @throws MQException 
	 */
	void doPull(MessageHandle<T> messageHandle) throws MQException;

}
