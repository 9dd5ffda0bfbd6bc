/*
 * Push-mode consumer over a RocketMQ DefaultMQPushConsumer. startup builds a listener that
 * resolves one MessageHandle, passes each delivered batch to it as MessageDataWrapper values, and
 * decides on each failure whether to throw, so the batch is not reported as consumed, or to hand
 * it to handleError; it then registers the listener and starts the client. Instances are created
 * only through newInstance.
 */
package com.jallavia.hollyhock.mq.consumer.rocketmq;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.consumer.AbstractMessageConsumer;
import com.jallavia.hollyhock.mq.consumer.MessageDataWrapper;
import com.jallavia.hollyhock.mq.consumer.MessageHandle;
import com.jallavia.hollyhock.mq.consumer.MessageHandleFactory;
import com.jallavia.hollyhock.mq.consumer.MessagePushConsumer;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.MessageExtWraper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * rocketmq消费者
 */
public class RocketmqPushConsumer<T> extends AbstractMessageConsumer<T> implements MessagePushConsumer<T> {
	
	private static final Logger logger=LoggerFactory.getLogger(RocketmqPushConsumer.class);
	protected DefaultMQPushConsumer defaultMQPushConsumer;
	
	/**
	 * 生成RocketmqPushConsumer实例
	 * @param defaultMQPushConsumer 底层defaultMQPushConsumer
	 * @param queue 队列
	 * @param queueHandle 队列处理
	 * @param serializer 序列化工具
	 * @param applicationContext spring上下文
	 * @return RocketmqPushConsumer实例
	 */
	public static <T> RocketmqPushConsumer<T> newInstance(DefaultMQPushConsumer defaultMQPushConsumer,SysQueues queue,			
			SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		return new RocketmqPushConsumer<T>(defaultMQPushConsumer,queue,queueHandle,serializer,applicationContext,factory, classLoader);
	}
	
	private RocketmqPushConsumer(DefaultMQPushConsumer defaultMQPushConsumer,SysQueues queue,
			SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		this(queue,queueHandle,serializer, applicationContext,factory, classLoader);
		this.defaultMQPushConsumer=defaultMQPushConsumer;
	}
	
	private RocketmqPushConsumer(SysQueues queue,SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		super(queue,queueHandle,serializer, applicationContext,factory, classLoader);
	}
	
	public DefaultMQPushConsumer getDefaultMQPushConsumer() {
		return defaultMQPushConsumer;
	}

	public void setDefaultMQPushConsumer(DefaultMQPushConsumer defaultMQPushConsumer) {
		this.defaultMQPushConsumer = defaultMQPushConsumer;
	}

	public Serializer getSerializer() {
		return serializer;
	}
	public void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public void startup() {
		MessageListenerConcurrentlyWraper listener=new MessageListenerConcurrentlyWraper(){
			
			// Initialized once, when startup creates the listener, so every batch of this consumer
			// goes to the same handle instance, including batches delivered on different threads.
			MessageHandle<T> messageHandle=getMessageHandle();
			
			@Override
			protected void doConsumeMessage(List<MessageExtWraper<?>> msgs,
					ConsumeConcurrentlyContext context) {
				logger.debug("RocketmqPushConsumer.this.getDefaultMQPushConsumer().getConsumerGroup()::::"+RocketmqPushConsumer.this.getDefaultMQPushConsumer().getConsumerGroup());
				logger.debug("RocketmqPushConsumer.this.queue::::"+RocketmqPushConsumer.this.queue);
				List<MessageDataWrapper<T>> values = new ArrayList<MessageDataWrapper<T>>(msgs.size());
				int maxReconsumeTimes=0;
				for (MessageExtWraper<?> msgWraper : msgs) {
					logger.debug("msgWraper.getMessageExt().getReconsumeTimes()::"+msgWraper.getMessageExt().getReconsumeTimes());
					// Keeps the highest redelivery count in the batch; for example, counts 0, 3
					// and 1 give 3, so the retry decision below follows the most-retried message.
					maxReconsumeTimes=maxReconsumeTimes<msgWraper.getMessageExt().getReconsumeTimes()?msgWraper.getMessageExt().getReconsumeTimes():maxReconsumeTimes;
					logger.debug("RocketmqPushConsumer.doConsumeMessage QueueId()【"+msgWraper.getMessageExt().getQueueId()+"】");
					// Each deserialized body must be a MessageDataWrapper; any other payload fails
					// with ClassCastException here, outside the try below.
					values.add((MessageDataWrapper<T>)msgWraper.getMessage());
				}
				try{
					messageHandle.handleMessage(values);
				}catch(Throwable e){
					logger.error(e);
					logger.debug("maxReconsumeTimes:::"+maxReconsumeTimes);
					logger.debug("defaultMQPushConsumer.getMaxReconsumeTimes():::"+defaultMQPushConsumer.getMaxReconsumeTimes());
					//未到最大重试次数时抛出异常以便重新消费，否则交由handleError处理
					if(maxReconsumeTimes<defaultMQPushConsumer.getMaxReconsumeTimes()-1)
						throw e;
					else
						messageHandle.handleError(e, values);
				}				
			}
		};
		// The serializer is copied into the listener at startup, so a later setSerializer call
		// does not reach a listener that is already registered.
		listener.setSerializer(serializer);
		defaultMQPushConsumer.registerMessageListener(listener);
		try {
			// start runs after registration so the listener is in place before delivery begins;
			// client start failures come back unchecked, since this startup declares no
			// exceptions.
			defaultMQPushConsumer.start();
		} catch (MQClientException e) {
			throw new MQUncheckedException(e);
		}
	}
	
	@Override
	public void shutdown() {
		defaultMQPushConsumer.shutdown();
	}
}
