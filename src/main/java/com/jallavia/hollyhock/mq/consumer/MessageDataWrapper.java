/*
 * Serializable envelope for one message: its data list plus a count of how many times it has been
 * handled.
 */
package com.jallavia.hollyhock.mq.consumer;

import java.io.Serializable;
import java.util.List;

/**
 * 消息包装器
 */
public class MessageDataWrapper<T> implements Serializable{
	
	private static final long serialVersionUID = -7681374763999909651L;
	
	protected List<T> data;
	protected int handleTimes;
	
	public List<T> getData() {
		return data;
	}
	public void setData(List<T> data) {
		this.data = data;
	}
	public int getHandleTimes() {
		return handleTimes;
	}
	public void setHandleTimes(int handleTimes) {
		this.handleTimes = handleTimes;
	}
	
	/**
	 * Adds one to the handle count; toString leaves this count out.
	 */
	public void reConsume(){
		handleTimes++;
	}
	@Override
	public String toString() {
		return "MessageDataWrapper [data=" + data + "]";
	}
}
