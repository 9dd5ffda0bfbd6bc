/*
 * Drives the rocketmq Dubbo protocol end to end. Producer, push-consumer and pull-consumer proxies
 * are obtained as Dubbo references, and their URL parameters choose the role, group, topic,
 * serialization and ordering. A Received listener collects what a consumer delivers, and the tests
 * poll until every expected message has arrived. The last test also checks two things: a pull
 * consumer restarted on the same group gets only messages sent after its first run, and a
 * RECONSUME_LATER answer brings the batch back.
 */
package com.jallavia.hollyhock.dubbo;

import static com.jallavia.hollyhock.cache.CacheRegistryTest.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.MessageListenerConcurrentlyWraper;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.MessageExtWraper;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQProducerProxy;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQPullConsumerProxy;
import com.jallavia.hollyhock.dubbo.protocol.rocketmq.api.RocketMQPushConsumerProxy;

/** The rocketmq protocol through Dubbo's own references, on the RocketMQ of scripts/rocketmq.sh. */
public class RocketMQProtocolTest {

	/**
	 * The parameters are appended after the question mark of a fixed local address, so they must
	 * form a query string with no leading '?'.
	 */
	private static <T> T reference(Class<T> type, String parameters) {
		ReferenceConfig<T> reference = new ReferenceConfig<T>();
		reference.setApplication(new ApplicationConfig("hollyhock-test"));
		reference.setInterface(type);
		reference.setUrl("rocketmq://127.0.0.1:19876?" + parameters);
		return reference.get();
	}

	/** Keeps what its consumer hands it. */
	static class Received extends MessageListenerConcurrentlyWraper {
		/**
		 * A copy-on-write list, because consumer threads add to it while the test thread reads it
		 * in waitForAll.
		 */
		final List<Object> messages = new CopyOnWriteArrayList<Object>();

		@Override
		protected void doConsumeMessage(List<MessageExtWraper<?>> msgs, ConsumeConcurrentlyContext context) {
			for (MessageExtWraper<?> msg : msgs) {
				messages.add(msg.getMessage());
			}
		}

		@Override
		protected void deserializeError(MessageExt msg, ConsumeConcurrentlyContext context, Exception e) {
		}

		void waitForAll(final List<?> expected) throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// containsAll ignores order and repeats, so a message delivered twice still
					// passes.
					return messages.containsAll(expected);
				}
			});
		}
	}

	@Test
	public void producersSendWithEitherSerializationOrderedOrNot() {
		// Index i also goes into the producer group name, so each of the four variants sends from
		// a group of its own.
		String[] variants = { "", "&serialization=hessian2", "&ordered=true", "&serialization=hessian2&ordered=true" };
		for (int i = 0; i < variants.length; i++) {
			RocketMQProducerProxy producer = reference(RocketMQProducerProxy.class,
					"role=producer&groupName=dubbo-producer-" + i + "&topic=DUBBO_SENT" + variants[i]);
			// send must report SEND_OK for every variant; the variant string is the assertion
			// text.
			assertEquals(variants[i], SendStatus.SEND_OK, producer.send("key" + i, "tag", "message " + i).getSendStatus());
			producer.sendOneway("key" + i, "tag", "oneway " + i);
		}
	}

	@Test
	public void pushConsumersHandTheSentObjectsToTheirListener() throws Exception {
		RocketMQProducerProxy producer = reference(RocketMQProducerProxy.class,
				"role=producer&groupName=dubbo-push-producer&topic=DUBBO_PUSH&serialization=hessian2");
		producer.send("k", "tag", "pushed");
		RocketMQPushConsumerProxy consumer = reference(RocketMQPushConsumerProxy.class, "role=pushConsumer"
				+ "&groupName=dubbo-push-consumer&topic=DUBBO_PUSH&serialization=hessian2"
				+ "&consumeFromWhere=CONSUME_FROM_FIRST_OFFSET");
		Received listener = new Received();
		consumer.registerMessageListener(listener);
		consumer.start();
		listener.waitForAll(Arrays.asList("pushed"));
		consumer.shutdown();
	}

	@Test
	public void pullConsumersHandTheSentObjectsToTheirListener() throws Exception {
		RocketMQProducerProxy producer = reference(RocketMQProducerProxy.class,
				"role=producer&groupName=dubbo-pull-producer&topic=DUBBO_PULL");
		List<String> sent = new CopyOnWriteArrayList<String>();
		for (int i = 0; i < 5; i++) {
			producer.send("k" + i, "tag", "pulled " + i);
			sent.add("pulled " + i);
		}
		// numberPerPull=2 spreads the five messages over several pulls.
		String parameters = "role=pullConsumer&groupName=dubbo-pull-consumer&topic=DUBBO_PULL&numberPerPull=2";
		RocketMQPullConsumerProxy consumer = reference(RocketMQPullConsumerProxy.class, parameters);
		Received listener = new Received();
		consumer.registerMessageListener(listener);
		consumer.start();
		listener.waitForAll(sent);
		consumer.shutdown();

		// started again on its group, it gets only what was sent after, again when it first asks for it later
		producer.send("k", "tag", "after");
		consumer = reference(RocketMQPullConsumerProxy.class, parameters);
		listener = new Received() {
			// Only the first delivery to this listener is refused; every later one goes to the
			// normal handling in super.
			private boolean askedForLater;

			@Override
			public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
				if (!askedForLater) {
					askedForLater = true;
					// Nothing is added to messages on this path, so "after" must arrive on a later
					// delivery.
					return ConsumeConcurrentlyStatus.RECONSUME_LATER;
				}
				return super.consumeMessage(msgs, context);
			}
		};
		consumer.registerMessageListener(listener);
		consumer.start();
		listener.waitForAll(Arrays.asList("after"));
		consumer.shutdown();
		// An exact list match: none of the five earlier messages came back, and "after" was kept
		// only once, although its first delivery was refused.
		assertEquals(Arrays.asList("after"), listener.messages);
	}
}
