/*
 * Unchecked error for a missing message handle; each constructor passes its arguments straight to
 * MQUncheckedException, so the queue field stays null and the message gets no queue prefix.
 */
package com.jallavia.hollyhock.mq.consumer;

import com.jallavia.hollyhock.mq.MQUncheckedException;

/**
 * 队列处理不存在
 */
public class MessageHandleNotExistsException extends MQUncheckedException{

	private static final long serialVersionUID = -7005682444009553864L;

	public MessageHandleNotExistsException() {
		super();
	}
	public MessageHandleNotExistsException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageHandleNotExistsException(String message) {
		super(message);
	}

	public MessageHandleNotExistsException(Throwable cause) {
		super(cause);
	}
}
