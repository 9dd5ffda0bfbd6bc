package com.jallavia.hollyhock.mq.manager;

import com.jallavia.hollyhock.mq.producer.MessageProducer;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Implementations are Spring lifecycle beans: the container calls afterPropertiesSet after
 * injection and destroy at shutdown.
 */
public interface QueueProducerManager extends DisposableBean, InitializingBean
{

	/**
	 * 获得指定队列的消息生产者
	 * 
	 * @param application 应用code 如loan
	 * @param queueModule 队列所属模块code，如YWWHT denominateSch_FollowMoveLog
	 * @param queueCode 队列code
	 * @param handleCode 队列处理方法名
	 * @param assignTargetCode 队列生产者归属，如${任务名}_${任务组名}_${触发器名}
	 * @return MessageProducer
	 */
	public MessageProducer getProducer(String application, String queueModule, String queueCode,
			String handleCode, String assignTargetCode);

	/**
	 * 获得指定队列的消息生产者
	 * 
	 * @param application 应用code 如loan
	 * @param queueModule 队列所属模块code，如YWWHT denominateSch_FollowMoveLog
	 * @return MessageProducer
	 */
	public MessageProducer getProducer(String application, String queueModule);

}
