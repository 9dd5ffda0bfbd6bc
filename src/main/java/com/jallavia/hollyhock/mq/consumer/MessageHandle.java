package com.jallavia.hollyhock.mq.consumer;

import java.io.Serializable;
import java.util.List;

/**
 * 消息处理器
 */
public interface MessageHandle<T> extends Serializable {
	
	/**
	 * 消息处理
	 * @param dataList 消息数据
	 */
	void handleMessage(List<? extends MessageDataWrapper<T>> dataList);
		
	/**
	 * 消息处理出错
	 * @param e 异常
	 * @param dataList 消息数据
	 */
	void handleError(Throwable e,List<? extends MessageDataWrapper<T>> dataList);
}
