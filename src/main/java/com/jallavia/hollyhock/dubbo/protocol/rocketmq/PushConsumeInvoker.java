/*
 * Turns a Dubbo reference URL into a configured RocketMQ push consumer and lets calls on the
 * referenced interface drive it. The constructor reads each setting from URL parameters and
 * applies only the ones that are present and usable: positive numbers, true flags and known enum
 * names. It then subscribes the consumer to the topic before returning. Afterwards doInvoke maps
 * the called method name onto the consumer: registerMessageListener binds a listener wrapper back
 * to this invoker, while start and shutdown pass straight through. Callers register the listener
 * before start, since RocketMQ will not start a push consumer without one, and destroy shuts the
 * consumer down.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.dubbo.rpc.protocol.AbstractInvoker;
import com.alibaba.dubbo.rpc.support.RpcUtils;
import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQConstants;

/**
 * rocketMQ pushConsumer invoker
 * 
 */
public class PushConsumeInvoker<T> extends AbstractInvoker<T> {
    
	//topic
	private final String topic;
	//groupName
	private final String groupName;
	//consumer
	private final DefaultMQPushConsumer consumer;
	
	/**
	 * constructor
	 * @param type interface
	 * @param url rocketMQ's config
	 * @throws MQClientException 
	 */
	public PushConsumeInvoker(Class<T> type, URL url) throws MQClientException{
		super(type, url);

		// groupName and topic are both required. A missing parameter reads as "" just like an
		// empty one, and either fails fast with IllegalArgumentException before any consumer is
		// created.
		groupName = url.getParameter("groupName", "");
		if("".equals(groupName)){
			throw new IllegalArgumentException("The rocketMQ's groupName can not be null," +
					"type: "+ type.getName() + ", url: " + url);
		}
		topic = url.getParameter("topic", "");
		if("".equals(topic)){
			throw new IllegalArgumentException("The rocketMQ's topic can not be null," +
					"type: "+ type.getName() + ", url: " + url);
		}
		consumer  = new DefaultMQPushConsumer(groupName);
		
		String namesrvAddr = url.getParameter("namesrvAddr", "");
		// With no namesrvAddr, the URL's own host and port are used, so a URL for ns1:9876 gives
		// "ns1:9876". A list such as "ns1:9876,ns2:9876" is rewritten to "ns1:9876;ns2:9876",
		// because the RocketMQ client separates name servers with semicolons.
		if("".equals(namesrvAddr)){
			//use host and port as default namesrv address
			consumer.setNamesrvAddr(url.getHost()+":"+url.getPort());
		}else{
			//replace ',' to ';' use for rocketMQ api
			consumer.setNamesrvAddr(namesrvAddr.replaceAll(",", ";"));
		}
		
		//init properties
		String consumeFromWhere = url.getParameter("consumeFromWhere", "");
		// Only the three exact enum names are recognised. Any other spelling, including lower
		// case, is ignored and the consumer keeps its default start position.
		if(!"".equals(consumeFromWhere)){
			switch(consumeFromWhere){
			case "CONSUME_FROM_FIRST_OFFSET":
				consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
				break;
			case "CONSUME_FROM_TIMESTAMP":
				consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_TIMESTAMP);
				break;
			case "CONSUME_FROM_LAST_OFFSET":
				consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
				break;
			}
		}
		// As above, only BROADCASTING or CLUSTERING in exact case take effect, and anything else
		// keeps the consumer's default model.
		String messageModel = url.getParameter("messageModel", "");
		if(!"".equals(messageModel)){
			switch(messageModel){
			case "BROADCASTING":
				consumer.setMessageModel(MessageModel.BROADCASTING);
				break;
			case "CLUSTERING":
				consumer.setMessageModel(MessageModel.CLUSTERING);
				break;
			}
		}
		// Each numeric setting defaults to 0 when absent, and only a value above 0 is applied, so
		// 0 or a negative number leaves the RocketMQ default in place. For example,
		// consumeThreadMin=5 with no consumeThreadMax changes only the minimum.
		int consumeThreadMin = url.getParameter("consumeThreadMin", 0);
		if(consumeThreadMin > 0){
			consumer.setConsumeThreadMin(consumeThreadMin);
		}
		int consumeThreadMax = url.getParameter("consumeThreadMax", 0);
		if(consumeThreadMax > 0){
			consumer.setConsumeThreadMax(consumeThreadMax);
		}
		long adjustThreadPoolNumsThreshold = url.getParameter(
				"adjustThreadPoolNumsThreshold", 0L);
		if(adjustThreadPoolNumsThreshold > 0){
			consumer.setAdjustThreadPoolNumsThreshold(adjustThreadPoolNumsThreshold);
		}
		int consumeConcurrentlyMaxSpan = url.getParameter(
				"consumeConcurrentlyMaxSpan", 0);
		if(consumeConcurrentlyMaxSpan > 0){
			consumer.setConsumeConcurrentlyMaxSpan(consumeConcurrentlyMaxSpan);
		}
		int pullThresholdForQueue = url.getParameter(
				"pullThresholdForQueue", 0);
		if(pullThresholdForQueue > 0){
			consumer.setPullThresholdForQueue(pullThresholdForQueue);
		}
		int pullInterval = url.getParameter(
				"pullInterval", 0);
		if(pullInterval > 0){
			consumer.setPullInterval(pullInterval);
		}
		int consumeMessageBatchMaxSize = url.getParameter(
				"consumeMessageBatchMaxSize", 0);
		if(consumeMessageBatchMaxSize > 0){
			consumer.setConsumeMessageBatchMaxSize(consumeMessageBatchMaxSize);
		}
		int pullBatchSize = url.getParameter(
				"pullBatchSize", 0);
		if(pullBatchSize > 0){
			consumer.setPullBatchSize(pullBatchSize);
		}
		
		// Flags are applied only when true, so writing false in the URL is the same as leaving the
		// flag out.
		boolean postSubscriptionWhenPull = url.getParameter(
				"postSubscriptionWhenPull", false);
		if(postSubscriptionWhenPull){
			consumer.setPostSubscriptionWhenPull(postSubscriptionWhenPull);
		}
		boolean unitMode = url.getParameter(
				"unitMode", false);
		if(unitMode){
			consumer.setUnitMode(unitMode);
		}
		
		int maxReconsumeTimes = url.getParameter("maxReconsumeTimes", 0);
		if(maxReconsumeTimes > 0){
			consumer.setMaxReconsumeTimes(maxReconsumeTimes);
		}
		long suspendCurrentQueueTimeMillis = url.getParameter(
				"suspendCurrentQueueTimeMillis", 0L);
		if(suspendCurrentQueueTimeMillis > 0){
			consumer.setSuspendCurrentQueueTimeMillis(suspendCurrentQueueTimeMillis);
		}
		
		long consumeTimeout = url.getParameter(
				"consumeTimeout", 0L);
		if(consumeTimeout > 0){
			consumer.setConsumeTimeout(consumeTimeout);
		}
		
		//subscribe message, default all
		String tags = url.getParameter("tags", "");
		// The tags parameter is passed as the subscription expression, and an empty or missing
		// value subscribes to every tag with "*". A failure here throws MQClientException out of
		// the constructor.
		if(!"".equals(tags)){
			consumer.subscribe(topic, tags);
		}else{
			consumer.subscribe(topic, "*");
		}
	}

	/**
	 * invoke
	 */
	@Override
	protected Result doInvoke(Invocation invocation) throws Throwable {
		// Dispatch is by method name alone. A method other than the three handled ones does
		// nothing and still returns an empty result.
		String methodName = RpcUtils.getMethodName(invocation);
		
		if(RocketMQConstants.METHOD_REGISTERMESSAGELISTENER.equals(methodName)){
			// The call must carry exactly one argument, and it must be a
			// MessageListenerConcurrentlyWraper; otherwise IllegalArgumentException is thrown and
			// nothing is registered.
			if(invocation.getArguments().length != 1){
				throw new IllegalArgumentException("The rocketMQ consumer get method arguments mismatch, must only one arguments."
						+ " interface: " + this.getInterface().getName() + ", method: " + methodName + ", url: " + this.getUrl());
			}
			Object arg = invocation.getArguments()[0];
			if(!(arg instanceof MessageListenerConcurrentlyWraper)){
				throw new IllegalArgumentException("The rocketMQ consumer registerMessageListener method arguments must be the type of "
						+ MessageListenerConcurrentlyWraper.class.getName());
			}
			//bind listener to this invoker
			MessageListenerConcurrentlyWraper listener = (MessageListenerConcurrentlyWraper) arg;
			// The wrapper is given this invoker before it is handed to the consumer, so it is
			// already bound when start later lets messages flow to it.
			listener.setInvoker(this);
			consumer.registerMessageListener(listener);
		}else if(RocketMQConstants.METHOD_START.equals(methodName)){
			consumer.start();
		}else if(RocketMQConstants.METHOD_SHUTDOWN.equals(methodName)){
			consumer.shutdown();
		}
		// Each call returns an empty RpcResult with no value, matching the void methods of the
		// push consumer proxy interface.
		return new RpcResult();
	}
	
	@Override
    public void destroy() {
		// After the parent's cleanup, the consumer is shut down so its RocketMQ client stops along
		// with the invoker.
		super.destroy();
        if (consumer != null) {
        	consumer.shutdown();
        }
    }
	
}
