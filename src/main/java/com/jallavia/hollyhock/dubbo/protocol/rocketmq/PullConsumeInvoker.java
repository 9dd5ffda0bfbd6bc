/*
 * Dubbo invoker that drives a RocketMQ pull consumer for one topic. The constructor reads the
 * group, topic, name server, batch size and consumer options from the URL. doInvoke handles three
 * calls: registerMessageListener stores the listener, start launches a daemon thread that loops
 * over the topic's queues and hands each batch to the listener, and shutdown stops and joins that
 * thread before shutting the consumer down. listener and running are volatile because the invoking
 * thread writes them and the puller reads them.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.dubbo.rpc.protocol.AbstractInvoker;
import com.alibaba.dubbo.rpc.support.RpcUtils;
import com.alibaba.rocketmq.client.consumer.DefaultMQPullConsumer;
import com.alibaba.rocketmq.client.consumer.PullResult;
import com.alibaba.rocketmq.client.consumer.PullStatus;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.message.MessageQueue;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQConstants;

public class PullConsumeInvoker<T> extends AbstractInvoker<T> {
	
	private final DefaultMQPullConsumer consumer;

	private final String groupName;

	private final String topic;

	private final int numberPerPull;

	private static final long PULL_INTERVAL_MILLIS = 100;

	private static final Logger logger = LoggerFactory.getLogger(PullConsumeInvoker.class);

	private volatile MessageListenerConcurrentlyWraper listener;

	private volatile boolean running;

	private Thread puller;

	public PullConsumeInvoker(Class<T> type, URL url) throws MQClientException {
		super(type, url);

		groupName = url.getParameter("groupName", "");
		if ("".equals(groupName))
			throw new IllegalArgumentException("The rocketMQ's groupName can not be null,type: "
					+ type.getName() + ", url: " + url);

		topic = url.getParameter("topic", "");
		if ("".equals(topic))
			throw new IllegalArgumentException("The rocketMQ's topic can not be null,type: "
					+ type.getName() + ", url: " + url);

		consumer = new DefaultMQPullConsumer(groupName);

		String namesrvAddr = url.getParameter("namesrvAddr", "");
		if ("".equals(namesrvAddr))
			consumer.setNamesrvAddr(url.getHost() + ":" + url.getPort());
		else
			consumer.setNamesrvAddr(namesrvAddr.replaceAll(",", ";"));

		// A missing or non-positive numberPerPull falls back to one message per pull.
		int numberPerPull = url.getParameter("numberPerPull", 0);
		if (numberPerPull > 0)
			this.numberPerPull = numberPerPull;
		else
			this.numberPerPull = 1;

		// Only "BROADCASTING" and "CLUSTERING" are recognized; any other value is ignored and the
		// consumer keeps its default model.
		String messageModel = url.getParameter("messageModel", "");
		if (!("".equals(messageModel))) {
			switch (messageModel) {
			case "BROADCASTING":
				consumer.setMessageModel(MessageModel.BROADCASTING);
				break;
			case "CLUSTERING":
				consumer.setMessageModel(MessageModel.CLUSTERING);
				break;

			}
		}

		boolean unitMode = url.getParameter("unitMode", false);
		if (unitMode)
			consumer.setUnitMode(unitMode);

		int maxReconsumeTimes = url.getParameter(
				"maxReconsumeTimes", 0);
		if (maxReconsumeTimes > 0)
			consumer.setMaxReconsumeTimes(maxReconsumeTimes);

	}

	/**
	 * 从topic的每个消息队列拉取消息, 每次numberPerPull条, 交给注册的监听器, 直到shutdown
	 */
	private void pullMessages() {
		while (running) {
			try {
				boolean found = false;
				for (MessageQueue mq : consumer.fetchSubscribeMessageQueues(topic)) {
					// Negative offsets are clamped, so an offset of -1 starts pulling at 0.
					long offset = Math.max(consumer.fetchConsumeOffset(mq, false), 0);
					PullResult result = consumer.pull(mq, "*", offset, numberPerPull);
					// A listener must be registered before start. With none, a FOUND batch throws
					// below; the outer catch logs it, and the same offset is retried after the
					// pause.
					if (result.getPullStatus() == PullStatus.FOUND) {
						// a batch the listener asks for later keeps its offset, and is pulled again
						if (listener.consumeMessage(result.getMsgFoundList(),
								new ConsumeConcurrentlyContext(mq)) == ConsumeConcurrentlyStatus.RECONSUME_LATER)
							continue;
						found = true;
					}
					// The offset advances for every outcome except a batch left for later, so
					// NO_NEW_MSG and similar statuses still move to nextBeginOffset. It is
					// persisted to the offset store only when it actually changed.
					consumer.updateConsumeOffset(mq, result.getNextBeginOffset());
					if (result.getNextBeginOffset() != offset)
						consumer.getDefaultMQPullConsumerImpl().getOffsetStore().persist(mq);
				}
				// The pause happens only when no queue delivered a consumed batch this round, so a
				// busy topic is polled back to back and an idle one every 100 ms.
				if (!found) {
					Thread.sleep(PULL_INTERVAL_MILLIS);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				logger.warn("pull messages of topic【" + topic + "】 error: " + e.getMessage());
				try {
					Thread.sleep(PULL_INTERVAL_MILLIS);
				} catch (InterruptedException interrupted) {
					return;
				}
			}
		}
	}

	@Override
	protected Result doInvoke(Invocation invocation) throws Throwable {
		String methodName = RpcUtils.getMethodName(invocation);
		if (RocketMQConstants.METHOD_REGISTERMESSAGELISTENER.equals(methodName)) {

			if (invocation.getArguments().length != 1)
				throw new IllegalArgumentException("The rocketMQ consumer get method arguments mismatch, must only one arguments. interface: "
						+ getInterface().getName() 
						+ ", method: "
						+ methodName
						+ ", url: "
						+ getUrl());
			
			Object arg = invocation.getArguments()[0];
			if(!(arg instanceof MessageListenerConcurrentlyWraper))
				throw new IllegalArgumentException("The rocketMQ consumer registerMessageListener method arguments must be the type of "
	                    + MessageListenerConcurrentlyWraper.class.getName());
			
			listener = (MessageListenerConcurrentlyWraper) arg;
			// Handing the invoker to the listener gives it the URL whose serialization parameter
			// it uses to decode bodies.
			listener.setInvoker(this);
		}

		else if (RocketMQConstants.METHOD_START.equals(methodName)) {
			consumer.start();
			running = true;
			puller = new Thread(new Runnable() {
				public void run() {
					pullMessages();
				}
			}, "RocketMQPullConsumer-" + topic);
			puller.setDaemon(true);
			puller.start();
		}

		else if (RocketMQConstants.METHOD_SHUTDOWN.equals(methodName)) {
			running = false;
			if (puller != null) {
				puller.interrupt();
				// Joining waits for the loop to exit before consumer.shutdown, so no pull runs
				// against a stopped consumer.
				puller.join();
			}
			consumer.shutdown();
		}

		return new RpcResult();

	}

	@Override
	public void destroy() {
		// Unlike shutdown, destroy does not wait for the puller to exit before shutting the
		// consumer down.
		super.destroy();
		running = false;
		if (puller != null) {
			puller.interrupt();
		}
		consumer.shutdown();
	}
}
