package com.jallavia.hollyhock.mq.producer;

/**
 * 消息生产者: 向队列发送某个队列处理(handle)的数据
 */
public interface MessageProducer {

	void startup();

	void shutdown();

	/**
	 * 发送数据
	 * 
	 * @param queueHandleCode 队列处理代码
	 * @param data 数据
	 */
	void send(String queueHandleCode, Object... data);
}
