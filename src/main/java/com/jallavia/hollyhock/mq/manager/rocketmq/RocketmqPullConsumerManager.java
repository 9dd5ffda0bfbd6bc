/*
 * Supplies pull-mode RocketMQ consumers for the base pull-consumer manager.
 * createMessagePullConsumer reads the queue's config row for the name-server address and the queue
 * handle's own properties text for tuning. It builds the raw DefaultMQPullConsumer through
 * getDefaultMQPushConsumer and wraps it in a RocketmqPullConsumer, together with the serializer,
 * application context, handler factory and class loader held by the base manager.
 */
package com.jallavia.hollyhock.mq.manager.rocketmq;

import com.alibaba.dubbo.common.utils.StringUtils;
import com.alibaba.rocketmq.client.consumer.DefaultMQPullConsumer;
import com.jallavia.hollyhock.common.HollyhockUncheckedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.consumer.MessageHandleFactory;
import com.jallavia.hollyhock.mq.consumer.MessagePullConsumer;
import com.jallavia.hollyhock.mq.consumer.rocketmq.RocketmqPullConsumer;
import com.jallavia.hollyhock.mq.dao.SysQueueConfigsMapper;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigs;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.manager.AbstractQueuePullConsumerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rocketmq 队列消息消费者管理接口
 * 
 * 
 */
public class RocketmqPullConsumerManager extends AbstractQueuePullConsumerManager
{

	private static final Logger logger = LoggerFactory
			.getLogger(RocketmqPullConsumerManager.class);

	@Autowired
	protected SysQueueConfigsMapper queueConfigsMapper;

	@Override
	protected MessagePullConsumer<?> createMessagePullConsumer(SysQueues queue,
			SysQueueHandles queueHandle, MessageHandleFactory factory)
	{
		// A missing config row aborts with MQUncheckedException before any client object is made.
		SysQueueConfigs queueConfig = queueConfigsMapper.selectByPrimaryKey(queue
				.getQueueConfigCode());
		if (queueConfig == null)
		{
			throw new MQUncheckedException(queue, "queue config con not be null!");
		}

		logger.info("create MessagePullConsumer with queue【" + queue + "】 and queueConfig【"
				+ queueConfig + "】");
		Properties properties = new Properties();

		// Tuning comes from the handle, not from the queue config; an absent or empty handle
		// property string leaves properties empty, so maxNums stays at the consumer's default.
		if (StringUtils.isNotEmpty(queueHandle.getProperties()))
		{
			try
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(queueHandle
						.getProperties().getBytes("UTF-8"));
				properties.load(stream);
			}
			catch (IOException e)
			{
				throw new HollyhockUncheckedException("load properties from queue【"
						+ queue.getQueueCode() + "】 config error", e);
			}
		}

		DefaultMQPullConsumer defaultMQPullConsumer = getDefaultMQPushConsumer(queue, queueHandle,
				queueConfig, properties);
		RocketmqPullConsumer<?> rocketmqPullConsumer = RocketmqPullConsumer.newInstance(
				defaultMQPullConsumer, queue, queueHandle, serializer, applicationContext, factory,
				classLoader);

		// 超时时间属性
		if (queueHandle.getHandleTimeout() != null && queueHandle.getHandleTimeout().intValue() > 0)
		{
			// Only a positive handle timeout is passed on; null or 0 keeps the consumer's own
			// default.
			rocketmqPullConsumer.setTimeout(queueHandle.getHandleTimeout());
		}
		// 批量拉取最大消息量
		String maxNums = properties.getProperty("maxNums");
		// For example, maxNums=32 calls setMaxNums(32), while a non-numeric value throws
		// NumberFormatException.
		if (StringUtils.isNotEmpty(maxNums))
		{
			rocketmqPullConsumer.setMaxNums(Integer.parseInt(maxNums));
		}
		return rocketmqPullConsumer;
	}

	/**
	 * The consumer group is "pull-consumer-" plus the queue code, a hyphen and the handle code, so
	 * queue "orders" with handle "audit" gives "pull-consumer-orders-audit", one group per queue
	 * and handle pair.
	 */
	protected DefaultMQPullConsumer getDefaultMQPushConsumer(SysQueues queue,
			SysQueueHandles queueHandle, SysQueueConfigs queueConfig, Properties properties)
	{
		DefaultMQPullConsumer defaultMQPullConsumer = new DefaultMQPullConsumer("pull-consumer-"
				+ queue.getQueueCode() + "-" + queueHandle.getQueueHandleCode());
		defaultMQPullConsumer.setNamesrvAddr(queueConfig.getNamesrvaddr());

		if (properties != null && !properties.isEmpty())
		{
		}

		return defaultMQPullConsumer;
	}

	public SysQueueConfigsMapper getQueueConfigsMapper()
	{
		return queueConfigsMapper;
	}

	public void setQueueConfigsMapper(SysQueueConfigsMapper queueConfigsMapper)
	{
		this.queueConfigsMapper = queueConfigsMapper;
	}

	/**
	 * Overrides the base accessors but still reads and writes the inherited serializer field that
	 * createMessagePullConsumer hands to each new consumer.
	 */
	@Override
	public Serializer getSerializer()
	{
		return serializer;
	}

	@Override
	public void setSerializer(Serializer serializer)
	{
		this.serializer = serializer;
	}

}
