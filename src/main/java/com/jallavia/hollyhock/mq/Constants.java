/*
 * String keys for the roles a queue participant can take and for the two ways a queue delivers
 * messages.
 */
package com.jallavia.hollyhock.mq;

public abstract class Constants {
	//队列角色
	public static final String ROLE_PRODUCER="producer";//生产者
	public static final String ROLE_PUSH_CONSUMER="push-consumer";//push推模式消费者
	public static final String ROLE_PULL_CONSUMER="pull-consumer";//pull拉模式消费者
	//队列消费方式
	public static final String QUEUE_CONSUMPTION_MODE_PUSH="push";//消息以推的方式接收
	public static final String QUEUE_CONSUMPTION_MODE_PULL="pull";//以拉的方式接收消息
}
