/*
 * Messaging exception built from either a message or a cause, both handed to HollyhockException.
 */
package com.jallavia.hollyhock.mq;

import com.jallavia.hollyhock.common.HollyhockException;

public class MQException extends HollyhockException {

	private static final long serialVersionUID = -3417293620458215983L;

	public MQException(String message) {
		super(message);
	}

	public MQException(Throwable cause) {
		super(cause);
	}
}
