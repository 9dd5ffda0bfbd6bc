package com.jallavia.hollyhock.mq.consumer;

import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueues;

/**
 * 消息处理工厂
 */
public interface MessageHandleFactory {
	<T> MessageHandle<T> createMessageHandle(SysQueues queue,SysQueueHandles queueHandle);
}
