/*
 * Unchecked error for the message queue layer; the constructors that take a queue put the queue
 * code in front of the message and keep the queue for callers to read.
 */
package com.jallavia.hollyhock.mq;

import com.jallavia.hollyhock.common.HollyhockUncheckedException;
import com.jallavia.hollyhock.mq.dto.SysQueues;

/**
 * 消息队列异常
 */
public class MQUncheckedException extends HollyhockUncheckedException {

	private static final long serialVersionUID = 5149173964414706832L;		
	/**
	 * Set only by the constructors that take a queue; it stays null for the others.
	 */
	protected SysQueues queue;	
	public MQUncheckedException(){
		super();
	}
	public MQUncheckedException(String message, Throwable cause) {
		super(message, cause);
	}
	public MQUncheckedException(String message) {
		super(message);
	}
	public MQUncheckedException(Throwable cause) {
		super(cause);
	}
		
	public MQUncheckedException(SysQueues queue,String message){
		this(getQueueMessage(queue)+message);
		this.queue=queue;
	}
	
	public MQUncheckedException(SysQueues queue,String message,Throwable cause){
		this(getQueueMessage(queue)+message,cause);
		this.queue=queue;
	}
	public MQUncheckedException(SysQueues queue,Throwable cause){
		this(getQueueMessage(queue),cause);
		this.queue=queue;
	}
	
	protected static String getQueueMessage(SysQueues queue){
		// For queue code orders and message x, the full message reads queue【orders】error:x; a null
		// queue throws NullPointerException here.
		return "queue【"+queue.getQueueCode()+"】error:";
	}
}
