/*
 * Dubbo invoker that publishes messages to one RocketMQ topic. The constructor reads the group,
 * topic, name server and optional tuning from the URL and starts a DefaultMQProducer, so the
 * invoker can send as soon as it exists. doInvoke takes keys, tags and a body object, serializes
 * the body with the URL's Dubbo serialization, and sends it either synchronously or one-way. It
 * can route by the hash of the keys so that messages with equal keys share a queue. destroy stops
 * the producer.
 */
package com.jallavia.hollyhock.dubbo.protocol.rocketmq;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.common.serialize.ObjectOutput;
import com.alibaba.dubbo.common.serialize.Serialization;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.dubbo.rpc.protocol.AbstractInvoker;
import com.alibaba.dubbo.rpc.support.RpcUtils;
import com.alibaba.rocketmq.client.exception.MQBrokerException;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.MessageQueueSelector;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageQueue;
import com.alibaba.rocketmq.remoting.exception.RemotingException;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQConstants;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQProducerProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

public class ProduceInvoker<T> extends AbstractInvoker<T> {

	private final String groupName;
	
	private final String topic;
	
	/**
	 * When true, every send goes through OrderMessageQueueSelector instead of the producer's
	 * default queue choice.
	 */
	private final boolean ordered;
	
	private final DefaultMQProducer producer;
	
	public ProduceInvoker(Class<T> type, URL url) throws MQClientException {
		super(type, url);

		groupName = url.getParameter("groupName", "");
		if ("".equals(groupName))
			throw new IllegalArgumentException("The rocketMQ's groupName can not be null,type: "
					+ type.getName() + ", url: " + url);

		topic = url.getParameter("topic", "");
		if ("".equals(topic))
			throw new IllegalArgumentException("The rocketMQ's topic can not be null,type: "
					+ type.getName() + ", url: " + url);

		producer = new DefaultMQProducer(groupName);

		String namesrvAddr = url.getParameter("namesrvAddr", "");
		// Without an explicit namesrvAddr, the URL's own host and port serve as the name server. A
		// comma-separated list is rewritten with semicolons, the separator RocketMQ uses:
		// "a:9876,b:9876" becomes "a:9876;b:9876".
		if ("".equals(namesrvAddr))
			producer.setNamesrvAddr(url.getHost() + ":" + url.getPort());
		else
			producer.setNamesrvAddr(namesrvAddr.replaceAll(",", ";"));

		// Each tuning value is applied only when positive (or true, for the boolean), so an absent
		// parameter leaves the producer's default untouched.
		int defaultTopicQueueNums = url.getParameter("defaultTopicQueueNums", 0);
		if (defaultTopicQueueNums > 0)
			producer.setDefaultTopicQueueNums(defaultTopicQueueNums);

		int sendMsgTimeout = url.getParameter("sendMsgTimeout", 0);
		if (sendMsgTimeout > 0)
			producer.setSendMsgTimeout(sendMsgTimeout);

		int compressMsgBodyOverHowmuch = url.getParameter("compressMsgBodyOverHowmuch", 0);
		if (compressMsgBodyOverHowmuch > 0)
			producer.setCompressMsgBodyOverHowmuch(compressMsgBodyOverHowmuch);

		int retryTimesWhenSendFailed = url.getParameter("retryTimesWhenSendFailed", 0);
		if (retryTimesWhenSendFailed > 0)
			producer.setRetryTimesWhenSendFailed(retryTimesWhenSendFailed);

		int retryTimesWhenSendAsyncFailed = url.getParameter("retryTimesWhenSendAsyncFailed", 0);
		if (retryTimesWhenSendAsyncFailed > 0)
			producer.setRetryTimesWhenSendAsyncFailed(retryTimesWhenSendAsyncFailed);

		int maxMessageSize = url.getParameter("maxMessageSize", 0);
		if (maxMessageSize > 0)
			producer.setMaxMessageSize(maxMessageSize);

		boolean retryAnotherBrokerWhenNotStoreOK = url.getParameter("retryAnotherBrokerWhenNotStoreOK", false);
		if (retryAnotherBrokerWhenNotStoreOK)
			producer.setRetryAnotherBrokerWhenNotStoreOK(retryAnotherBrokerWhenNotStoreOK);
		
		ordered = url.getParameter("ordered", false);

		producer.start();

	}

	class OrderMessageQueueSelector implements MessageQueueSelector {

		@Override
		public MessageQueue select(List<MessageQueue> mqs, Message msg, Object arg) {
			// arg is the Integer hash of the message keys passed by doInvoke. The remainder can be
			// negative, so its absolute value is taken: hash -7 with 4 queues gives -7 % 4 = -3,
			// hence queue 3. Equal keys always give the same queue.
			Integer id = (Integer) arg;
			// hash codes may be negative
	        int index = Math.abs(id % mqs.size());

	        return mqs.get(index);
		}
		
	}
	
	private Serialization getSerialization(URL url) {
		return ExtensionLoader.getExtensionLoader(Serialization.class).getExtension(
				url.getParameter("serialization", "java"));
	}

	@Override
	protected Result doInvoke(Invocation invocation) {
		String methodName = RpcUtils.getMethodName(invocation);
		SendResult sendResult = null;

		try {
			// arguments: keys, tags, message body
			String keys= (String) invocation.getArguments()[0];
			String tags = (String) invocation.getArguments()[1];
			Object msgObj = invocation.getArguments()[2];

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ObjectOutput value = getSerialization(getUrl()).serialize(getUrl(), output);
			value.writeObject(msgObj);
			value.flushBuffer();
			
			Message msg = new Message(topic, tags, keys, output.toByteArray());

			if (RocketMQConstants.METHOD_SEND.equals(methodName)) {
				// Objects.hashCode maps null keys to 0, so with ordering on, every keyless message
				// lands on the first queue in the list.
				if(ordered)
					sendResult =producer.send(msg, new OrderMessageQueueSelector(), Integer.valueOf(Objects.hashCode(keys)));
				else
					sendResult =producer.send(msg);
			} else if (RocketMQConstants.METHOD_SENDONEWAY.equals(methodName)) {
				// One-way sends produce no SendResult, so the result returned below holds null.
				// The same holds for any method name other than the two handled here; in that case
				// the message is built but not sent.
				if(ordered)
					producer.sendOneway(msg, new OrderMessageQueueSelector(), Integer.valueOf(Objects.hashCode(keys)));
				else
					producer.sendOneway(msg);
			}
		} catch (Throwable t) {
			RpcException re = new RpcException("Failed to invoke redis service method. interface: "
					+ RocketMQProducerProxy.class.getName() + ", method: "
					+ invocation.getMethodName() + ", url: " + getUrl() + ", cause: "
					+ t.getMessage(), t);
			// The cause's type sets the RpcException code: timeouts map to the timeout code, and
			// client, IO and remoting failures to network errors. Broker errors and interrupts map
			// to unknown, and any other cause keeps the default code.
			if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
				re.setCode(RpcException.TIMEOUT_EXCEPTION);
			} else if (t instanceof MQClientException || t instanceof IOException
					|| t instanceof RemotingException) {
				re.setCode(RpcException.NETWORK_EXCEPTION);
			} else if (t instanceof MQBrokerException
					|| t instanceof InterruptedException) {
				re.setCode(RpcException.UNKNOWN_EXCEPTION);
			}
			throw re;
		}
		
		return new RpcResult(sendResult);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if (producer != null)
			producer.shutdown();
	}

}
