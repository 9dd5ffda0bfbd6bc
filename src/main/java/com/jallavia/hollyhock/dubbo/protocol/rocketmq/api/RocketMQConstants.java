/*
 * Shared constants that tie URL parameter values and proxy method names to the protocol and
 * invoker logic.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

/**
 * rocketMQ Constants
 * 
 */
public class RocketMQConstants {

	/**
	 * Returned by RocketMQProtocol.getDefaultPort.
	 */
	public static final int DEFAULT_PORT = 9876;
	
	//interface role must be one of: producer、pushConsumer、pullConsumer
	public static final String ROLE_PRODUCER = "producer";
	public static final String ROLE_PUSH_CONSUMER = "pushConsumer";
	public static final String ROLE_PUll_CONSUMER = "pullConsumer";
	
	public static final String METHOD_SEND = "send";
	public static final String METHOD_SENDONEWAY = "sendOneway";
	/**
	 * PushConsumeInvoker.doInvoke compares the called method name against these three to decide
	 * what to do with the consumer.
	 */
	public static final String METHOD_REGISTERMESSAGELISTENER = "registerMessageListener";
	public static final String METHOD_START = "start";
	public static final String METHOD_SHUTDOWN = "shutdown";
	public static final String METHOD_PULL = "pull";
	
	public static final String METHOD_PARAMETER_MSG = "msg";
	
}
