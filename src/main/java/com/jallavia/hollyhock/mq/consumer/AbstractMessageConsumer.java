/*
 * Base for queue consumers: holds the queue, its handle configuration, the serializer and the
 * Spring context, and resolves the MessageHandle that subclasses feed decoded batches to. A
 * MessageHandleFactory, when set, takes precedence; otherwise the handle is looked up in the
 * Spring context by the bean name, interface and implementation named in the queue handle, using
 * the given class loader. All state comes in through the constructor and can be replaced by the
 * setters.
 */
package com.jallavia.hollyhock.mq.consumer;

import com.jallavia.hollyhock.cache.utils.HollyhockClassUtils;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueues;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 抽象消息消费者
 */
public abstract class AbstractMessageConsumer<T> implements MessageConsumer<T>,ApplicationContextAware{
	
	private static final Logger logger=LoggerFactory.getLogger(AbstractMessageConsumer.class);
	
	protected ClassLoader classLoader;
	protected SysQueues queue;//队列信息	
	protected SysQueueHandles queueHandle;//队列handle
	protected Serializer serializer;
	/**
	 * Spring may also replace this through setApplicationContext when the object is managed as a
	 * bean; the bean lookup in getMessageHandle uses whichever value was set last.
	 */
	protected ApplicationContext applicationContext;
	protected MessageHandleFactory factory;
	
	public AbstractMessageConsumer(SysQueues queue,SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		this.queue=queue;
		this.queueHandle=queueHandle;
		this.serializer=serializer;	
		this.factory=factory;
		this.classLoader=classLoader;
		this.applicationContext=applicationContext;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	/**
	 * Makes the factory call or bean lookup again on every invocation; callers that want to reuse
	 * one handle must keep the result themselves.
	 */
	protected MessageHandle<T> getMessageHandle(){
		logger.debug("getMessageHandle from queue【"+queue.getQueueCode()+"】,queueHandle【"+queueHandle.getQueueHandleCode()+"】");
		logger.debug("MessageHandleFactory::::::::::::"+factory);
		Object obj=null;
		if(factory!=null){
			logger.debug("getMessageHandle from MessageHandleFactory【"+factory+"】,queue【"+queue.getQueueCode()+"】,queueHandle【"+queueHandle.getQueueHandleCode()+"】");
			// The factory's result skips the type check below, so a null from the factory reaches
			// the caller as null.
			obj=factory.createMessageHandle(queue, queueHandle);
		}else{
			try {
				obj=HollyhockClassUtils.getBeanByNameIntefaceImplement(applicationContext, queueHandle.getHandleBeanName(), queueHandle.getHandleInterface(),queueHandle.getHandleImplements(), classLoader);
			} catch (BeansException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				// All four lookup failures are rethrown unchecked, with the queue handle code in
				// the message.
				throw new MQUncheckedException("get messageHandle in queue handle【"+queueHandle.getQueueHandleCode()+"】from beanFactory error:",e);				
			}
			// instanceof is false for null, so an empty lookup result also ends in this exception
			// rather than a null handle.
			if(!(obj instanceof MessageHandle))
				throw new MQUncheckedException("handleInterfaceClass【"+queueHandle.getHandleInterface()+"】in queueHandle【"+queueHandle.getQueueHandleCode()+"】 doesn't implement MessageHandle!");
		}			
		// Unchecked cast: the message type T is not verified, so a mismatch shows up only when the
		// handle processes data.
		return (MessageHandle<T>)obj;
	}
	
	public SysQueues getQueue() {
		return queue;
	}
	public void setQueue(SysQueues queue) {
		this.queue = queue;
	}
	public SysQueueHandles getQueueHandle() {
		return queueHandle;
	}
	public void setQueueHandle(SysQueueHandles queueHandle) {
		this.queueHandle = queueHandle;
	}
	public Serializer getSerializer() {
		return serializer;
	}
	public void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}

	public MessageHandleFactory getFactory() {
		return factory;
	}

	public void setFactory(MessageHandleFactory factory) {
		this.factory = factory;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
