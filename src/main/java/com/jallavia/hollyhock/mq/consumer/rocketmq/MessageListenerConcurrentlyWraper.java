/*
 * Adapts RocketMQ's concurrent listener: the raw body of each message in a batch is deserialized
 * with the shared serializer and paired with its MessageExt, then a subclass handles the wrapped
 * list. The serializer must be set before the first batch arrives.
 */
package com.jallavia.hollyhock.mq.consumer.rocketmq;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.MessageExtWraper;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息监听器包装器
 */
public  abstract class MessageListenerConcurrentlyWraper implements MessageListenerConcurrently{
	
	protected Serializer serializer;
	
	public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
			ConsumeConcurrentlyContext context) {
		List<MessageExtWraper<?>> messageWrapers=new LinkedList<MessageExtWraper<?>>();
		for (MessageExt msg : msgs) {
			// Bodies are decoded one at a time in batch order; a failure here leaves
			// consumeMessage before doConsumeMessage runs.
			Object obj=serializer.deserialize(msg.getBody());
			MessageExtWraper<Object> msgWraper=new MessageExtWraper<Object>();
			msgWraper.setMessage(obj);
			msgWraper.setMessageExt(msg);
			messageWrapers.add(msgWraper);
		}
		doConsumeMessage(messageWrapers, context);
		// Success is reported whenever doConsumeMessage returns normally; a subclass can signal
		// failure only by throwing.
		return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
	}
	
	protected abstract void doConsumeMessage(List<MessageExtWraper<?>> msgs,
			ConsumeConcurrentlyContext context);

	public Serializer getSerializer() {
		return serializer;
	}

	public void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}
}
