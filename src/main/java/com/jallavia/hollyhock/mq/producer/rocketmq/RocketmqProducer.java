/*
 * Sends data to RocketMQ: each send wraps the arguments in a MessageDataWrapper list, serializes
 * it as the message body, and sends it to the configured topic with the queue handle code as tag.
 * When ordered is set, messages with the same handle code go to the same message queue, picked
 * from the code's hash. The topic is read on every send and the ordering flag on each send, while
 * startup starts the wrapped producer.
 */
package com.jallavia.hollyhock.mq.producer.rocketmq;

import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageQueue;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.consumer.MessageDataWrapper;
import com.jallavia.hollyhock.mq.producer.MessageProducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RocketMQ 消息生产者: topic 为队列代码, tag 为队列处理代码, 消息体为序列化后的 MessageDataWrapper
 */
public class RocketmqProducer implements MessageProducer {

	private final DefaultMQProducer producer;

	private final Serializer serializer;

	private String topic;

	private boolean ordered;

	public static RocketmqProducer newInstance(DefaultMQProducer producer, Serializer serializer) {
		return new RocketmqProducer(producer, serializer);
	}

	private RocketmqProducer(DefaultMQProducer producer, Serializer serializer) {
		this.producer = producer;
		this.serializer = serializer;
	}

	@Override
	public void startup() {
		try {
			producer.start();
		} catch (MQClientException e) {
			throw new MQUncheckedException("start producer of topic【" + topic + "】 error", e);
		}
	}

	@Override
	public void shutdown() {
		producer.shutdown();
	}

	@Override
	public void send(String queueHandleCode, Object... data) {
		MessageDataWrapper<Object> wrapper = new MessageDataWrapper<Object>();
		// Copied into an ArrayList because Arrays.asList gives a fixed-size view backed by the
		// varargs array.
		wrapper.setData(new ArrayList<Object>(Arrays.asList(data)));
		Message msg = new Message(topic, queueHandleCode, serializer.serialize(wrapper));
		try {
			if (ordered) {
				// The remainder is taken before abs, so it always lies within the queue count,
				// even for Integer.MIN_VALUE; a hash of -7 with 4 queues gives -7 % 4 = -3, hence
				// queue 3, and a hash of 10 gives queue 2.
				producer.send(msg, new MessageQueueSelector() {
					@Override
					public MessageQueue select(List<MessageQueue> mqs, Message msg, Object arg) {
						// hash codes may be negative
						return mqs.get(Math.abs((Integer) arg % mqs.size()));
					}
				}, Integer.valueOf(queueHandleCode.hashCode()));
			} else {
				producer.send(msg);
			}
		} catch (Exception e) {
			// Any exception from sending is rethrown unchecked with the topic in the message.
			throw new MQUncheckedException("send message to topic【" + topic + "】 error", e);
		}
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setSendMsgTimeout(int sendMsgTimeout) {
		// Passed straight to the wrapped producer rather than stored here.
		producer.setSendMsgTimeout(sendMsgTimeout);
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}
}
