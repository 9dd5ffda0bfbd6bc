/*
 * Adapts RocketMQ's concurrent listener callback so that subclasses receive message bodies that
 * are already deserialized. consumeMessage decodes each body with the Dubbo serialization named by
 * the invoker's URL, pairs it with its MessageExt in a MessageExtWraper and hands the whole batch
 * to doConsumeMessage. setInvoker must be called before any message arrives, because the invoker's
 * URL is read for every message.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq;

import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.common.serialize.ObjectInput;
import com.alibaba.dubbo.common.serialize.Serialization;
import com.alibaba.dubbo.rpc.protocol.AbstractInvoker;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.MessageExtWraper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class MessageListenerConcurrentlyWraper  
		implements MessageListenerConcurrently {

	private AbstractInvoker<?> invoker;
	
	private ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	
	@Override
	public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
			ConsumeConcurrentlyContext context) {
		
		List<MessageExtWraper<?>> messageWrapers = new LinkedList<MessageExtWraper<?>>();
		
		for(MessageExt msg: msgs) {
			try {
				// The extension comes from the URL's "serialization" parameter, defaulting to
				// "java"; ProduceInvoker picks its format the same way from its own URL.
				ObjectInput oin = ExtensionLoader.getExtensionLoader(Serialization.class)
						.getExtension(invoker.getUrl().getParameter("serialization", "java"))
						.deserialize(invoker.getUrl(), new ByteArrayInputStream(msg.getBody()));
				Object obj = oin.readObject();
				MessageExtWraper<Object> msgWraper = new MessageExtWraper<Object>();
				//TODO 设置对象的类加载器
				//TODO 验证此段代码在多线程并发下运行的正确性,及性能
				msgWraper.setMessage(obj);
				msgWraper.setMessageExt(msg);
				messageWrapers.add(msgWraper);
			} catch (IOException e) {
				// One undecodable message fails the whole batch: deserializeError is told about
				// it, and RECONSUME_LATER is returned without calling doConsumeMessage even for
				// the messages already decoded.
				deserializeError(msg, context, e);
				return ConsumeConcurrentlyStatus.RECONSUME_LATER;
			} catch (ReflectiveOperationException e) {
				deserializeError(msg, context, e);
				return ConsumeConcurrentlyStatus.RECONSUME_LATER;
			}
		}
		
		// Exceptions thrown here are not caught, so they reach the caller of consumeMessage;
		// CONSUME_SUCCESS is returned only when this returns normally.
		doConsumeMessage(messageWrapers, context);
		
		return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
	}
	
	final protected void setInvoker(AbstractInvoker<?> invoker) {
		this.invoker = invoker;
	}
	
	
	protected abstract  void doConsumeMessage(List<MessageExtWraper<?>> msgs,
	             ConsumeConcurrentlyContext context);
	
	
	protected abstract void deserializeError(MessageExt msg, ConsumeConcurrentlyContext context, Exception e);

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
