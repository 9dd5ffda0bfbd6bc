package com.jallavia.hollyhock.example;

import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheTemplate;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.manager.CacheManager;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.mq.consumer.MessageDataWrapper;
import com.jallavia.hollyhock.mq.consumer.MessageHandle;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.manager.QueueProducerManager;
import com.jallavia.hollyhock.mq.manager.QueuePushConsumerManager;

/**
 * The README's example: the Spring application of example-context.xml. It inserts the rows of example-data.sql,
 * registers the context's cache elements in ZooKeeper, starts the cache application and loads its caches from the
 * tables, prints a row read through CacheTemplate, then sends a message through the producer manager that the push
 * consumer's handle prints.
 */
public class Example {

	/**
	 * One message is enough: it ends the send loop and makes the exit code 0.
	 */
	private static final CountDownLatch RECEIVED = new CountDownLatch(1);

	/** The handle that sys_queue_handles names for EXAMPLE_Q. */
	public static class PrintingHandle implements MessageHandle<String> {
		private static final long serialVersionUID = 1L;

		public void handleMessage(List<? extends MessageDataWrapper<String>> dataList) {
			for (MessageDataWrapper<String> data : dataList) {
				System.out.println("received: " + data.getData());
			}
			// Counted down once per batch, after its rows are printed; main polls this latch
			// between sends.
			RECEIVED.countDown();
		}

		public void handleError(Throwable e, List<? extends MessageDataWrapper<String>> dataList) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
		try {
			// Autocommit, so the script's inserts are committed before the caches load from the
			// tables.
			try (SqlSession session = context.getBean("sqlSessionFactory", SqlSessionFactory.class).openSession(true);
					Reader script = Resources.getResourceAsReader("example-data.sql")) {
				ScriptRunner runner = new ScriptRunner(session.getConnection());
				// A null log writer keeps ScriptRunner from echoing each statement.
				runner.setLogWriter(null);
				runner.runScript(script);
			}

			SysApplicationInfo applicationInfo = context.getBean(SysApplicationInfo.class);
			CacheManager cacheManager = context.getBean(CacheManager.class);
			@SuppressWarnings("rawtypes")
			Collection<CacheDefinitionImpl> definitions = context.getBeansOfType(CacheDefinitionImpl.class).values();
			for (CacheDefinitionImpl<?> definition : definitions) {
				// Registered before the application is read from the registry, so it starts with
				// these caches.
				cacheManager.registerCacheDefinition(definition);
			}
			cacheManager.readApplicationInfosFromRegistry(applicationInfo);
			CacheApplication application = ContainerHolder.getInstance().getContainer().getCacheApplication(applicationInfo);
			for (CacheDefinitionImpl<?> definition : definitions) {
				cacheManager.loadData(applicationInfo, definition.getName());
			}
			for (CacheDefinitionImpl<?> definition : definitions) {
				// At most 300 waits of 100 ms, about 30 s per cache; on timeout it goes on, and
				// the read below may then fail.
				for (int i = 0; i < 300 && application.getCache(definition.getName()).getStatus() != Status.LOADED; i++) {
					Thread.sleep(100);
				}
			}
			System.out.println("row: " + new CacheTemplate().getOne(SysQueues.class,
					Collections.singletonMap("queueCode", "EXAMPLE_Q")));

			QueueProducerManager producerManager = context.getBean(QueueProducerManager.class);
			// Looked up only for the bean itself; the returned manager is not kept.
			context.getBean(QueuePushConsumerManager.class);
			// a new consumer starts at the end of its queue: send until the handle has had a message (the producer is
			// asked for at each send, as the manager replaces it when the queue's rows change)
			for (int i = 0; i < 60 && !RECEIVED.await(1, TimeUnit.SECONDS); i++) {
				// The first send comes only after a one-second wait; there are at most 60 sends,
				// about a minute in all.
				producerManager.getProducer("example", "greetings", "printer", "applicationSystem", "example")
						.send("printer", "hello " + i);
			}
		} catch (Exception e) {
			// The context is still closed, and the exit code is 1 unless a message had already
			// arrived.
			e.printStackTrace();
		} finally {
			context.close();
		}
		// the Redis change-notice threads of the second-level caches outlive the context
		System.exit(RECEIVED.getCount() == 0 ? 0 : 1);
	}
}
