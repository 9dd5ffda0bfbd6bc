package com.jallavia.hollyhock.mq.manager;

import com.jallavia.hollyhock.mq.consumer.MessagePullConsumer;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 指定队列拉取消息消费者管理接口
 * 
 */
public interface QueuePullConsumerManager extends DisposableBean, InitializingBean
{
	/**
	 * 获得指定队列的利用拉取机制的消息消费者
	 * 
	 * @param application 应用code 如loan
	 * @param queueModule 队列所属模块code，如YWWHT
	 * @param queueCode 队列code
	 * @param assignType 队列处理方法名
	 * @param assignTargetCode 队列生产者归属，如${任务名}_${任务组名}_${触发器名}
	 * @return MessagePullConsumer
	 */
	public MessagePullConsumer<?> getPullConsumer(String application, String queueModule,
			String queueCode, String assignType, String assignTargetCode);

}
