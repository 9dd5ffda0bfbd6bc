package com.jallavia.hollyhock.mq.manager;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 队列消息推送消费者管理
 * 
 */
public interface QueuePushConsumerManager extends DisposableBean, InitializingBean
{

	
}
