/*
 * Builds RocketMQ-backed producers for the base producer manager. createMessageProducer loads the
 * queue's config row through the injected mapper, parses its properties text, and passes both to
 * getProducer, which creates and tunes the raw DefaultMQProducer from that same Properties object.
 * The result is wrapped in a RocketmqProducer that serializes payloads with the serializer field,
 * a KryoSerializer unless the setter replaces it.
 */
package com.jallavia.hollyhock.mq.manager.rocketmq;

import com.alibaba.dubbo.common.utils.StringUtils;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.jallavia.hollyhock.common.HollyhockUncheckedException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.common.serializer.kryo.KryoSerializer;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.dao.SysQueueConfigsMapper;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigs;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.manager.AbstractQueueProducerManager;
import com.jallavia.hollyhock.mq.producer.MessageProducer;
import com.jallavia.hollyhock.mq.producer.rocketmq.RocketmqProducer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rocketmq 队列生产者管理
 * 
 *
 */
public class RocketmqProducerManager extends AbstractQueueProducerManager
{

	private static final Logger logger = LoggerFactory.getLogger(RocketmqProducerManager.class);
	
	@Autowired
	protected SysQueueConfigsMapper	queueConfigsMapper;
	
	/**
	 * Serializer
	 */
	protected Serializer			serializer	=new KryoSerializer();
	
	public SysQueueConfigsMapper getQueueConfigsMapper()
	{
		return queueConfigsMapper;
	}

	public void setQueueConfigsMapper(SysQueueConfigsMapper queueConfigsMapper)
	{
		this.queueConfigsMapper = queueConfigsMapper;
	}

	public Serializer getSerializer()
	{
		return serializer;
	}

	public void setSerializer(Serializer serializer)
	{
		this.serializer = serializer;
	}
	@Override
	protected MessageProducer createMessageProducer(SysQueues queue)
	{
			// A missing config row fails fast with MQUncheckedException, since the name-server
			// address comes from that row.
			SysQueueConfigs config = queueConfigsMapper.selectByPrimaryKey(queue.getQueueConfigCode());
		if (config == null)
		{
			throw new MQUncheckedException(queue, "queue config con not be null!");
		}

		logger.info("create RocketMQProducerProxy with queue【" + queue + "】 and queueConfig【" + config + "】");
		Properties properties = new Properties();
		try
		{
			// The properties text is encoded as UTF-8 and parsed in java.util.Properties key=value
			// format; an IOException is rethrown unchecked with the queue code in its message.
			ByteArrayInputStream stream = new ByteArrayInputStream(
					config.getProperties().getBytes("UTF-8"));
			properties.load(stream);
		}
		catch (IOException e)
		{
			throw new HollyhockUncheckedException("load properties from queue【" + queue.getQueueCode()
					+ "】 config error", e);
		}
		DefaultMQProducer rocketProducer =getProducer(config, queue, properties);
		RocketmqProducer producer = RocketmqProducer.newInstance(rocketProducer, serializer);
			producer.setTopic(queue.getQueueCode());
 			
		// Applied only when non-empty; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException out of this method.
		String sendMsgTimeout = properties.getProperty("sendMsgTimeout");
		if (StringUtils.isNotEmpty(sendMsgTimeout))
			producer.setSendMsgTimeout(Integer.parseInt(sendMsgTimeout));
		// Boolean(String) is true only for a case-insensitive "true", so a missing or misspelled
		// ordered key leaves the producer unordered.
		producer.setOrdered(new Boolean(properties.getProperty("ordered")));
 		return producer;
	}
	
	/**
	 * The group name is "producer-" plus the queue code, so queue "orders" gives
	 * "producer-orders"; the client gets the config row's name-server address and is not started
	 * here.
	 */
	protected DefaultMQProducer getProducer(SysQueueConfigs config, SysQueues queue,
			Properties properties)
	{
		DefaultMQProducer producer = null;
		producer = new DefaultMQProducer("producer-" + queue.getQueueCode());
		
		logger.debug("config.getNamesrvaddr():::::"+config.getNamesrvaddr());
		producer.setNamesrvAddr(config.getNamesrvaddr());

		// When set, the queue's own queue count becomes the client's default number of queues per
		// topic; null keeps the client default.
		Integer defaultTopicQueueNums = queue.getQueueNumbers();
		logger.debug("defaultTopicQueueNums:::::"+defaultTopicQueueNums);
		if (defaultTopicQueueNums != null)
		{
			logger.debug("queue【"+ queue.getQueueCode()+"】:defaultTopicQueueNums::::::::::"+ defaultTopicQueueNums);
			producer.setDefaultTopicQueueNums(defaultTopicQueueNums);
		}
		// The numeric keys below follow the same rule as sendMsgTimeout: applied only when
		// non-empty and parsed with Integer.parseInt.
		String compressMsgBodyOverHowmuch = properties.getProperty("compressMsgBodyOverHowmuch");
		if (StringUtils.isNotEmpty(compressMsgBodyOverHowmuch))
			producer.setCompressMsgBodyOverHowmuch(Integer.parseInt(compressMsgBodyOverHowmuch));
			
		String retryTimesWhenSendFailed = properties.getProperty("retryTimesWhenSendFailed");
		if (StringUtils.isNotEmpty(retryTimesWhenSendFailed))
			producer.setRetryTimesWhenSendFailed(Integer.parseInt(retryTimesWhenSendFailed));

		String retryTimesWhenSendAsyncFailed = properties.getProperty("retryTimesWhenSendAsyncFailed");
		if (StringUtils.isNotEmpty(retryTimesWhenSendAsyncFailed))
			producer.setRetryTimesWhenSendAsyncFailed(Integer.parseInt(retryTimesWhenSendAsyncFailed));
	 			
 		String maxMessageSize = properties.getProperty("maxMessageSize");
		if (StringUtils.isNotEmpty(maxMessageSize))
			producer.setMaxMessageSize(Integer.parseInt(maxMessageSize));
		
		// Only a true value is pushed to the client; false, absent or any other text skips the
		// setter and leaves the client default in place.
		Boolean retryAnotherBrokerWhenNotStoreOK = new Boolean(properties.getProperty("retryAnotherBrokerWhenNotStoreOK"));
		if (retryAnotherBrokerWhenNotStoreOK)
			producer.setRetryAnotherBrokerWhenNotStoreOK(retryAnotherBrokerWhenNotStoreOK);
			
		
		
		return producer;
	}
}
