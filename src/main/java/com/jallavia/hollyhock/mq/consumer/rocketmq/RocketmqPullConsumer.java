/*
 * Pull-mode consumer over a RocketMQ DefaultMQPullConsumer, driven by callers invoking doPull.
 * startup registers a listener that refills the mqs rotation with the message queues assigned at
 * each rebalance, then starts the client. Each doPull, under a lock, takes the next queue from the
 * rotation, pulls up to maxNums messages from its offset, waits for the callback, hands the batch
 * to the MessageHandle, advances and persists the offset, and puts the queue back at the end of
 * the rotation. The first error recorded during the pull is rethrown as MQException.
 */
package com.jallavia.hollyhock.mq.consumer.rocketmq;

import com.alibaba.rocketmq.client.consumer.DefaultMQPullConsumer;
import com.alibaba.rocketmq.client.consumer.MessageQueueListener;
import com.alibaba.rocketmq.client.consumer.PullCallback;
import com.alibaba.rocketmq.client.consumer.PullResult;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.message.MessageQueue;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;
import com.alibaba.rocketmq.remoting.exception.RemotingException;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.mq.MQException;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.consumer.AbstractMessageConsumer;
import com.jallavia.hollyhock.mq.consumer.MessageDataWrapper;
import com.jallavia.hollyhock.mq.consumer.MessageHandle;
import com.jallavia.hollyhock.mq.consumer.MessageHandleFactory;
import com.jallavia.hollyhock.mq.consumer.MessagePullConsumer;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueues;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.context.ApplicationContext;

/**
 * rocketmqPull消息消费者
 */
public class RocketmqPullConsumer<T> extends AbstractMessageConsumer<T> implements MessagePullConsumer<T> {
	
	private DefaultMQPullConsumer defaultMQPullConsumer;
	/**
	 * Batch size passed to pull; with the default of 1, each doPull handles at most one message
	 * from one queue.
	 */
	private int maxNums=1;//一次拉取批量个数
	/**
	 * Pull timeout in milliseconds, passed to the client.
	 */
	private int timeout=5000;//响应超时时间
	/**
	 * Serializes doPull calls on this consumer, so only one queue is pulled and has its offset
	 * moved at a time.
	 */
	protected Lock locker=new ReentrantLock();
	
	//消费队列
	private LinkedBlockingQueue<MessageQueue> mqs=new LinkedBlockingQueue<MessageQueue>();
	
	/**
	 * 生成RocketmqPullConsumer实例
	 * @param defaultMQPullConsumer 底层defaultMQPullConsumer
	 * @param queue 队列
	 * @param queueHandle 队列处理
	 * @param serializer 序列化工具
	 * @param applicationContext spring上下文
	 * @return RocketmqPullConsumer实例
	 */
	public static <T> RocketmqPullConsumer<T> newInstance(DefaultMQPullConsumer defaultMQPullConsumer,SysQueues queue,
			SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		return new RocketmqPullConsumer<T>(defaultMQPullConsumer,queue,queueHandle,serializer,applicationContext,factory,classLoader);
	}
	
	private RocketmqPullConsumer(DefaultMQPullConsumer defaultMQPullConsumer,SysQueues queue,
			SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		this(queue,queueHandle,serializer, applicationContext,factory, classLoader);
		this.defaultMQPullConsumer=defaultMQPullConsumer;
	}
	
	private RocketmqPullConsumer(SysQueues queue,SysQueueHandles queueHandle,Serializer serializer,ApplicationContext applicationContext,MessageHandleFactory factory, ClassLoader classLoader){
		super(queue,queueHandle,serializer, applicationContext,factory, classLoader);
	}

	@Override
	public void doPull() throws MQException {
		// Resolves the handle on every call through getMessageHandle, so each pull repeats the
		// factory call or bean lookup.
		doPull(getMessageHandle());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doPull(final MessageHandle<T> messageHandle) throws MQException {
		if(messageHandle==null)
			throw new MQException("message handle can not be null in method doPull!");
		locker.lock();
		try{
			// Takes the queue at the head of the rotation; when no queue has been assigned yet,
			// poll returns null and doPull returns without pulling.
			MessageQueue mq=mqs.poll();
			if(mq!=null){
				final List<Throwable> handleExceptions=new LinkedList<Throwable>();
				// the pull is done, and the offset moved, before the queue is pulled again
				final CountDownLatch pulled=new CountDownLatch(1);
				try {
					// Reads the offset from the in-memory offset store (false skips the persisted
					// one); the previous pull of this queue advanced that offset.
					final long offset=defaultMQPullConsumer.fetchConsumeOffset(mq, false);					
					// The queue handle code is passed as the subscription expression; the callback
					// reports results through handleExceptions and the latch.
					defaultMQPullConsumer.pull(mq, queueHandle.getQueueHandleCode(), offset, maxNums, new PullCallback(){
						public void onSuccess(PullResult pullResult) {
							try {
								switch (pullResult.getPullStatus()) {
									case FOUND:
										List<MessageDataWrapper<T>> resultList=new ArrayList<MessageDataWrapper<T>>();
										for(MessageExt msgExt:pullResult.getMsgFoundList()){									
											// Each body must deserialize to a MessageDataWrapper;
											// if one fails, the handle and the offset update are
											// skipped, so the next pull reads the same messages.
											resultList.add((MessageDataWrapper<T>)serializer.deserialize(msgExt.getBody()));
										}									
										try{
											messageHandle.handleMessage(resultList);
										}catch(Throwable e){
											// the handle takes the failed messages, and the caller hears of it
											messageHandle.handleError(e, resultList);
											// A handle failure does not stop the offset update
											// below, so the failed batch is not pulled again.
											handleExceptions.add(new MQException(e));
										}
										try {
											// Moves past the whole batch, then asks the offset
											// store to persist the new offset for this queue.
											defaultMQPullConsumer.updateConsumeOffset(mq, pullResult.getNextBeginOffset());
											defaultMQPullConsumer.getDefaultMQPullConsumerImpl().getOffsetStore().persist(mq);
										} catch (MQClientException e) {
											throw new MQUncheckedException(e);
										}
										break;
								
									case OFFSET_ILLEGAL:
										// An illegal offset is reported to the caller and the
										// offset is not moved, so the next pull of this queue
										// tries the same offset again.
										handleExceptions.add(new MQException("illegal offset【"+offset+"】 in message queue【"+mq+"】"));
										break;
									// Other statuses, such as no new messages, leave the offset as
									// it is and report nothing.
									default:
										break;
								}
							} catch (Throwable e) {
								// Sends failures in deserializing, in handleError or in the offset
								// update through the same recording path; the second countDown
								// from finally does no harm because the latch stays at zero.
								onException(e);
							} finally {
								pulled.countDown();
							}
						}						
						public void onException(Throwable e) {
							// Exceptions of this package's two MQ types are kept as they are; any
							// other is wrapped in MQException.
							if(e instanceof MQException||e instanceof MQUncheckedException)
								handleExceptions.add(e);
							else
								handleExceptions.add(new MQException(e));
							pulled.countDown();
						}
					}, timeout);
					// Blocks this thread, still holding the lock, until the callback has counted
					// down.
					pulled.await();
					if(!handleExceptions.isEmpty()){
						// Only the first recorded error is thrown; an MQUncheckedException from
						// the offset update is wrapped in MQException here.
						Throwable e=handleExceptions.get(0);
						throw e instanceof MQException ? (MQException)e : new MQException(e);
					}
				} catch (MQClientException e) {
					throw new MQException(e);
				} catch (RemotingException e) {
					throw new MQException(e);
				} catch (InterruptedException e) {
					throw new MQException(e);
				} finally {
					// 队列回到轮转中, 下次拉取其它队列
					mqs.offer(mq);
				}
			}
		}finally{
			locker.unlock();
		}
	}
	
	@Override
	public void startup() throws MQException {
		try {
			//注册消息监听
			defaultMQPullConsumer.registerMessageQueueListener(queue.getQueueCode(), new MessageQueueListener(													
					) {
				// The client calls this on each rebalance of the topic.
				public void messageQueueChanged(String topic, Set<MessageQueue> mqAll, Set<MessageQueue> mqDivided) {
					MessageModel messageModel = defaultMQPullConsumer.getMessageModel();
					// the queues of this rebalance replace those of the last
					mqs.clear();
					// Broadcasting consumes every queue of the topic, clustering only the share
					// assigned to this consumer, and any other model leaves the rotation empty.
					switch (messageModel) {
						case BROADCASTING:
							//将所有的队列接收
							mqs.addAll(mqAll);
		                    break;
		                case CLUSTERING:
		                	//将队列分配的队列进行接收
		                	mqs.addAll(mqDivided);
		                    break;
		                default:
		                    break;
					}
				}			
			});
			// Started after the listener is registered, so the listener is in place when queues
			// are first assigned.
			defaultMQPullConsumer.start();
		} catch (MQClientException e) {
			throw new MQException(e);
		}
	}
	@Override
	public void shutdown() {
		defaultMQPullConsumer.shutdown();
	}
	
	public DefaultMQPullConsumer getDefaultMQPullConsumer() {
		return defaultMQPullConsumer;
	}
	public void setDefaultMQPullConsumer(DefaultMQPullConsumer defaultMQPullConsumer) {
		this.defaultMQPullConsumer = defaultMQPullConsumer;
	}

	public int getMaxNums() {
		return maxNums;
	}

	public void setMaxNums(int maxNums) {
		this.maxNums = maxNums;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
