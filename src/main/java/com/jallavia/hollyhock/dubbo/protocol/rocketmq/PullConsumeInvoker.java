package com.jallavia.hollyhock.dubbo.protocol.rocketmq;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.dubbo.rpc.protocol.AbstractInvoker;
import com.alibaba.dubbo.rpc.support.RpcUtils;
import com.alibaba.rocketmq.client.consumer.DefaultMQPullConsumer;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;

public class PullConsumeInvoker<T> extends AbstractInvoker<T> {
	
	private final DefaultMQPullConsumer consumer;

	private final String groupName;

	private final String topic;

	private final int numberPerPull;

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

		int numberPerPull = url.getParameter("numberPerPull", 0);
		if (numberPerPull > 0)
			this.numberPerPull = numberPerPull;
		else
			this.numberPerPull = 1;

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

	@Override
	protected Result doInvoke(Invocation invocation) throws Throwable {
		String methodName = RpcUtils.getMethodName(invocation);
		if ("pull".equals(methodName)) {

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
			
			MessageListenerConcurrentlyWraper listener = (MessageListenerConcurrentlyWraper) arg;
		}

		else if ("start".equals(methodName)) {
			consumer.start();
		}

		else if ("shutdown".equals(methodName)) {
			consumer.shutdown();
		}

		return new RpcResult();

	}
}
