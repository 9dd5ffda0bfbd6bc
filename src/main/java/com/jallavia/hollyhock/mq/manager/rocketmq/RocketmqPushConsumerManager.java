/*
 * Supplies push-mode RocketMQ consumers for the base push-consumer manager.
 * createMessagePushConsumer fetches the queue's config row for the name-server address. It then
 * has getDefaultMQPushConsumer build, subscribe and tune the raw client from the queue handle, and
 * wraps the result in a RocketmqPushConsumer with the serializer, application context, handler
 * factory and class loader held by the base manager.
 */
package com.jallavia.hollyhock.mq.manager.rocketmq;

import com.alibaba.dubbo.common.utils.StringUtils;
import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.consumer.MessageHandleFactory;
import com.jallavia.hollyhock.mq.consumer.MessagePushConsumer;
import com.jallavia.hollyhock.mq.consumer.rocketmq.RocketmqPushConsumer;
import com.jallavia.hollyhock.mq.dao.SysQueueConfigsMapper;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigs;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.manager.AbstractQueuePushConsumerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rocketmq 队列消息消费者管理接口
 * 
 *
 */
public class RocketmqPushConsumerManager extends AbstractQueuePushConsumerManager
{

	
	/**
	 * Must be injected before createMessagePushConsumer runs, since it is dereferenced on every
	 * call.
	 */
	@Autowired
	protected SysQueueConfigsMapper queueConfigsMapper;

	 

	@Override
	protected MessagePushConsumer<?> createMessagePushConsumer(SysQueues queue,SysQueueHandles queueHandle,MessageHandleFactory factory)
	{
		
		// The config row is keyed by the queue's config code; its name-server address is read in
		// getDefaultMQPushConsumer.
		SysQueueConfigs  queueConfig =queueConfigsMapper.selectByPrimaryKey(queue.getQueueConfigCode());
		DefaultMQPushConsumer mqConsumer= getDefaultMQPushConsumer(queue,queueHandle,queueConfig);
		
		return RocketmqPushConsumer.newInstance(mqConsumer ,queue,queueHandle,serializer,applicationContext,factory,classLoader);
		
	}

	protected DefaultMQPushConsumer getDefaultMQPushConsumer(SysQueues queue,SysQueueHandles queueHandle,SysQueueConfigs  queueConfig){
		// One consumer group per queue and handle: queue "orders" with handle "audit" yields group
		// "push-consumer-orders-audit".
		DefaultMQPushConsumer defaultMQPushConsumer=new DefaultMQPushConsumer("push-consumer-"+queue.getQueueCode()+"-"+queueHandle.getQueueHandleCode());
		defaultMQPushConsumer.setNamesrvAddr(queueConfig.getNamesrvaddr());
		
		
		try
		{
			// Subscribes to the topic named by the queue code and uses the handle code as the
			// subscription expression, so the handle code also filters which messages arrive; a
			// client failure is rethrown as MQUncheckedException.
			defaultMQPushConsumer.subscribe(queue.getQueueCode(), queueHandle.getQueueHandleCode());
		}
		catch (MQClientException e1)
		{
			throw new MQUncheckedException(e1);
		}
		
		//超时时间属性
		if(queueHandle.getHandleTimeout()!=null && queueHandle.getHandleTimeout()>0 )
			defaultMQPushConsumer.setConsumeTimeout(queueHandle.getHandleTimeout());
		
 		
		// Tuning keys are read from the handle's properties text only when it is non-empty; each
		// key is applied only when present, and a non-numeric value throws NumberFormatException
		// from Integer.parseInt.
		if (StringUtils.isNotEmpty(queueHandle.getProperties()))
		{
			Properties properties = new Properties();
					try
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(queueHandle.getProperties().getBytes("UTF-8"));
				properties.load(stream);
			}
			catch (IOException e)
			{
				throw new MQUncheckedException("load properties from queue【" + queue.getQueueCode()
						+ "】 config error", e);
			}

 			String consumeMessageBatchMaxSize = properties.getProperty("consumeMessageBatchMaxSize");
			if (StringUtils.isNotEmpty(consumeMessageBatchMaxSize))
				defaultMQPushConsumer.setConsumeMessageBatchMaxSize(Integer.parseInt(consumeMessageBatchMaxSize));

			String consumeThreadMax = properties.getProperty("consumeThreadMax");
			if (StringUtils.isNotEmpty(consumeThreadMax))
				defaultMQPushConsumer.setConsumeThreadMax(Integer.parseInt(consumeThreadMax));

			String consumeThreadMin = properties.getProperty("consumeThreadMin");
			if (StringUtils.isNotEmpty(consumeThreadMin))
				defaultMQPushConsumer.setConsumeThreadMin(Integer.parseInt(consumeThreadMin));

			String heartbeatBrokerInterval = properties.getProperty("heartbeatBrokerInterval");
			if (StringUtils.isNotEmpty(heartbeatBrokerInterval))
				defaultMQPushConsumer.setHeartbeatBrokerInterval(Integer
						.parseInt(heartbeatBrokerInterval));
			String maxReconsumeTimes = properties.getProperty("maxReconsumeTimes");
			if (StringUtils.isNotEmpty(maxReconsumeTimes))
				defaultMQPushConsumer.setMaxReconsumeTimes(Integer.parseInt(maxReconsumeTimes));

		}

		
		// The client comes back subscribed and configured, but this method does not start it.
		return defaultMQPushConsumer;
	}
	
	public SysQueueConfigsMapper getQueueConfigsMapper()
	{
		return queueConfigsMapper;
	}

	public void setQueueConfigsMapper(SysQueueConfigsMapper queueConfigsMapper)
	{
		this.queueConfigsMapper = queueConfigsMapper;
	}
	
	

}
