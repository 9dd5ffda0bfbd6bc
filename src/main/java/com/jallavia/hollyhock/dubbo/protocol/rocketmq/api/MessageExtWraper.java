/*
 * Pairs a raw RocketMQ MessageExt with the message object made from it. It exposes the message's
 * keys, flag, tags, id and topic by reading them from that MessageExt.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq.api;

import com.alibaba.rocketmq.common.message.MessageExt;

/**
 * Wraps a MessageExt together with its deserialized message
 * 
 */
public class MessageExtWraper<T> {

	private MessageExt messageExt;
	
	private T message;
	
	public MessageExtWraper(){
		
	}
	
	public MessageExtWraper(MessageExt messageExt, T message){
		this.message = message;
		this.setMessageExt(messageExt);
	}

	public MessageExt getMessageExt() {
		return messageExt;
	}

	public void setMessageExt(MessageExt messageExt) {
		this.messageExt = messageExt;
	}

	public T getMessage() {
		return message;
	}

	public void setMessage(T message) {
		this.message = message;
	}
	
	/**
	 * These getters read through messageExt. On an instance made with the no-argument constructor,
	 * they throw NullPointerException until setMessageExt is called.
	 */
	public String getKeys(){
		return messageExt.getKeys();
	}
	public int getFlag(){
		return messageExt.getFlag();
	}
	public String getTags(){
		return messageExt.getTags();
	}
	public String getMsgId(){
		return messageExt.getMsgId();
	}
	public String getTopic(){
		return messageExt.getTopic();
	}
	
}
