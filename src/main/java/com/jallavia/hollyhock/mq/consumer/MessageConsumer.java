/*
 * Lifecycle contract for every consumer: startup may fail with the checked MQException, while
 * shutdown declares none.
 */
package com.jallavia.hollyhock.mq.consumer;

import com.jallavia.hollyhock.mq.MQException;

/**
 * 消息消费者
 */
public interface MessageConsumer<T> {
	
	void startup() throws MQException;
	
	void shutdown();

}
