/*
 * Runs the RocketMQ producer, push-consumer and pull-consumer managers against queue configuration
 * rows that start() writes to MariaDB. The managers read those rows through five local caches;
 * each cache is registered with a hand-built primary key and loaded by its mapper's selectAll. All
 * tests share one producer manager, which is built only after every cache reports LOADED. Handles
 * named in the rows record deliveries in the static RECEIVED list, and tests poll that list. Later
 * tests change the caches directly or through the caching MyBatis plugin, then check that the
 * managers add or drop producers and consumers to match.
 */
package com.jallavia.hollyhock.mq.manager;

import static com.jallavia.hollyhock.cache.CacheDataTest.waitForStatus;
import static com.jallavia.hollyhock.cache.CacheRegistryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

import com.jallavia.hollyhock.cache.CacheDataTest;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.DataLoaderDefinition;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.definition.reader.AnnotationReader;
import com.jallavia.hollyhock.cache.manager.CacheManager;
import com.jallavia.hollyhock.cache.mapper.mybaits.MybatisCachingIntercepts;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.mq.MQException;
import com.jallavia.hollyhock.mq.consumer.MessageDataWrapper;
import com.jallavia.hollyhock.mq.consumer.MessageHandle;
import com.jallavia.hollyhock.mq.consumer.MessagePullConsumer;
import com.jallavia.hollyhock.mq.dao.SysFrontEndSystemsMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueConfigsMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueHandleAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueHandlesMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueProducerAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueuesMapper;
import com.jallavia.hollyhock.mq.dto.SysFrontEndSystems;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigs;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueueProducerAssign;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.manager.rocketmq.RocketmqProducerManager;
import com.jallavia.hollyhock.mq.manager.rocketmq.RocketmqPullConsumerManager;
import com.jallavia.hollyhock.mq.manager.rocketmq.RocketmqPushConsumerManager;
import com.jallavia.hollyhock.mq.producer.MessageProducer;

/**
 * The MQ managers on the RocketMQ name server and broker of scripts/rocketmq.sh (127.0.0.1:19876), configured
 * from the sys_queue* rows in MariaDB through local caches loaded by the mappers' selectAll.
 */
public class MqManagersTest {

	/**
	 * Its application code "app" matches the applicationCode of every queue row and the first
	 * argument of every getProducer and getPullConsumer call.
	 */
	private static final SysApplicationInfo APPLICATION = new SysApplicationInfo("mq", "g", "app");

	/** What the handles named by the sys_queue_handles rows receive: "handle:data" or "handle:error:data". */
	public static final List<String> RECEIVED = new CopyOnWriteArrayList<String>();

	/**
	 * Mapper calls made through this manager without a started managed session each run in a
	 * session of their own, which is committed, so every insert in start() is stored at once.
	 */
	private static SqlSessionManager sessions;

	private static CacheManager cacheManager;

	/**
	 * The cache application of APPLICATION, fetched in start() after the definitions are read
	 * back; every manager and every cache change in the tests goes through it.
	 */
	private static CacheApplication application;

	/**
	 * One producer manager shared by all tests, built at the end of start() and destroyed in
	 * stop().
	 */
	private static RocketmqProducerManager producerManager;

	/**
	 * Records "push:" plus the first data item of each message, and does nothing on error.
	 */
	public static class PushHandle implements MessageHandle<String> {
		private static final long serialVersionUID = 1L;

		public void handleMessage(List<? extends MessageDataWrapper<String>> dataList) {
			for (MessageDataWrapper<String> data : dataList) {
				RECEIVED.add("push:" + data.getData().get(0));
			}
		}

		public void handleError(Throwable e, List<? extends MessageDataWrapper<String>> dataList) {
		}
	}

	public static class FailingHandle implements MessageHandle<String> {
		private static final long serialVersionUID = 1L;

		/**
		 * Each call records "fail:" and the first item and then throws, so every retry by the
		 * consumer adds another "fail:" entry.
		 */
		public void handleMessage(List<? extends MessageDataWrapper<String>> dataList) {
			RECEIVED.add("fail:" + dataList.get(0).getData().get(0));
			throw new IllegalStateException("fails on purpose");
		}

		/**
		 * The error path records "fail:error:" plus the first item; the push and pull tests wait
		 * for this entry.
		 */
		public void handleError(Throwable e, List<? extends MessageDataWrapper<String>> dataList) {
			RECEIVED.add("fail:error:" + dataList.get(0).getData().get(0));
		}
	}

	/**
	 * Extends PushHandle to reuse its empty handleError, and records under "pull:" instead of
	 * "push:".
	 */
	public static class PullHandle extends PushHandle {
		private static final long serialVersionUID = 1L;

		@Override
		public void handleMessage(List<? extends MessageDataWrapper<String>> dataList) {
			for (MessageDataWrapper<String> data : dataList) {
				RECEIVED.add("pull:" + data.getData().get(0));
			}
		}
	}

	/**
	 * Every queue shares application "app", config "config", four queues and the enabled flag Y;
	 * only code, module and consumption mode vary.
	 */
	private static SysQueues queue(String code, String module, String mode) {
		SysQueues queue = new SysQueues();
		queue.setQueueCode(code);
		queue.setApplicationCode("app");
		queue.setQueueModuleCode(module);
		queue.setQueueConfigCode("config");
		queue.setConsumptionMode(mode);
		queue.setEnabledFlag("Y");
		queue.setQueueNumbers(4);
		return queue;
	}

	/**
	 * The class name is stored as a string, and properties is a raw setting string such as
	 * "maxReconsumeTimes=2", or null.
	 */
	private static SysQueueHandles handle(String code, Class<?> implementation, String properties) {
		SysQueueHandles handle = new SysQueueHandles();
		handle.setQueueHandleCode(code);
		handle.setEnabledFlag("Y");
		handle.setHandleImplements(implementation.getName());
		handle.setProperties(properties);
		return handle;
	}

	private static SysQueueHandleAssign handleAssign(String queueCode, String handleCode) {
		SysQueueHandleAssign assign = new SysQueueHandleAssign();
		assign.setQueueCode(queueCode);
		assign.setQueueHandleCode(handleCode);
		assign.setEnabledFlag("Y");
		return assign;
	}

	/**
	 * Every producer assignment is of type applicationSystem with target "sender", the same pair
	 * that producer() and getPullConsumer pass.
	 */
	private static SysQueueProducerAssign producerAssign(String queueCode) {
		SysQueueProducerAssign assign = new SysQueueProducerAssign();
		assign.setQueueCode(queueCode);
		assign.setAssignType("applicationSystem");
		assign.setAssignTargetCode("sender");
		assign.setEnabledFlag("Y");
		return assign;
	}

	/** A local cache of the DTO, keyed by the given columns, loaded by its mapper's selectAll. */
	private static void registerCache(Class<?> type, Class<?> mapper, String... keyColumns) {
		// The definition starts from the DTO's annotations; the key, the local-only setting and
		// the loader are set here.
		CacheDefinitionImpl<?> definition = AnnotationReader.newInstance().read(APPLICATION, type);
		IndexDefinition pk = IndexDefinition.newInstance("pk");
		pk.setPrimaryKey(true);
		for (String column : keyColumns) {
			pk.addColumnDefinition(definition.getColumnDefinition(column));
		}
		definition.setPrimaryKey(pk);
		definition.setEnabledLocalCache(true);
		definition.setEnabledL2Cache(false);
		DataLoaderDefinition loader = DataLoaderDefinition.newInstance();
		// The loader is named by the mapper class name plus ".selectAll", for example
		// "com.jallavia.hollyhock.mq.dao.SysQueuesMapper.selectAll".
		loader.setLoaderInterface(mapper.getName() + ".selectAll");
		definition.setDataLoader(loader);
		// The cache is only registered here; start() reads the definitions back and then loads the
		// data.
		cacheManager.registerCacheDefinition(definition);
	}

	private static <T> T mapper(Class<T> type) {
		return sessions.getMapper(type);
	}

	@BeforeClass
	public static void start() throws Exception {
		sessions = SqlSessionManager.newInstance(CacheDataTest.sqlSessionFactory());
		try (SqlSession session = sessions.openSession(true);
				Statement statement = session.getConnection().createStatement()) {
			// The tables are emptied first so that rows from earlier runs add no extra queues,
			// handles or assignments.
			for (String table : Arrays.asList("sys_queue_configs", "sys_queues", "sys_queue_handles",
					"sys_queue_handle_assign", "sys_queue_producer_assign", "sys_front_end_systems")) {
				statement.execute("delete from " + table);
			}
		}
		SysQueueConfigs config = new SysQueueConfigs();
		config.setQueueConfigCode("config");
		config.setNamesrvaddr("127.0.0.1:19876");
		config.setProperties("sendMsgTimeout=5000");
		mapper(SysQueueConfigsMapper.class).insert(config);
		mapper(SysQueuesMapper.class).insert(queue("PUSH_Q", "pushing", "push"));
		mapper(SysQueuesMapper.class).insert(queue("PULL_Q", "pulling", "pull"));
		// OTHER_Q has no assignment in the tables; pushConsumersDeliverToTheirHandles adds one
		// only in the cache.
		mapper(SysQueuesMapper.class).insert(queue("OTHER_Q", "other", "push"));
		SysQueues off = queue("OFF_Q", "off", "pull");
		off.setEnabledFlag("N");
		// OFF_Q is disabled but has both a handle assignment and a producer assignment; the pull
		// test checks that neither routes to it.
		mapper(SysQueuesMapper.class).insert(off);
		mapper(SysQueueHandlesMapper.class).insert(handle("push", PushHandle.class, null));
		mapper(SysQueueHandlesMapper.class).insert(handle("fail", FailingHandle.class, "maxReconsumeTimes=2"));
		mapper(SysQueueHandlesMapper.class).insert(handle("pull", PullHandle.class, "maxNums=8"));
		// The late handle has no assignment at start; the caching-mapper test adds one at run
		// time.
		mapper(SysQueueHandlesMapper.class).insert(handle("late", PushHandle.class, null));
		mapper(SysQueueHandleAssignMapper.class).insert(handleAssign("PUSH_Q", "push"));
		// PUSH_Q gets both the push and the failing handle, which gives the two push consumers
		// counted in the tests.
		mapper(SysQueueHandleAssignMapper.class).insert(handleAssign("PUSH_Q", "fail"));
		mapper(SysQueueHandleAssignMapper.class).insert(handleAssign("PULL_Q", "pull"));
		// PULL_Q likewise gets the pull and the failing handle, each served by its own pull
		// consumer.
		mapper(SysQueueHandleAssignMapper.class).insert(handleAssign("PULL_Q", "fail"));
		mapper(SysQueueHandleAssignMapper.class).insert(handleAssign("OFF_Q", "pull"));
		mapper(SysQueueProducerAssignMapper.class).insert(producerAssign("PUSH_Q"));
		mapper(SysQueueProducerAssignMapper.class).insert(producerAssign("PULL_Q"));
		mapper(SysQueueProducerAssignMapper.class).insert(producerAssign("OFF_Q"));
		SysFrontEndSystems frontEnd = new SysFrontEndSystems();
		frontEnd.setFrontEndSystemCode("front");
		frontEnd.setExternalSystemCode("external");
		mapper(SysFrontEndSystemsMapper.class).insert(frontEnd);

		cacheManager = CacheDataTest.loadingCacheManager();
		registerCache(SysQueues.class, SysQueuesMapper.class, "queueCode");
		// These keys span two columns: a producer assignment is keyed by target and queue, a
		// handle assignment by queue and handle, so one queue can hold several handles.
		registerCache(SysQueueProducerAssign.class, SysQueueProducerAssignMapper.class, "assignTargetCode", "queueCode");
		registerCache(SysQueueHandleAssign.class, SysQueueHandleAssignMapper.class, "queueCode", "queueHandleCode");
		registerCache(SysQueueHandles.class, SysQueueHandlesMapper.class, "queueHandleCode");
		registerCache(SysFrontEndSystems.class, SysFrontEndSystemsMapper.class, "frontEndSystemCode");
		// The definitions registered above are read back for APPLICATION before its cache
		// application is fetched.
		cacheManager.readApplicationInfosFromRegistry(APPLICATION);
		application = ContainerHolder.getInstance().getContainer().getCacheApplication(APPLICATION);
		for (Class<?> type : Arrays.asList(SysQueues.class, SysQueueProducerAssign.class, SysQueueHandleAssign.class,
				SysQueueHandles.class, SysFrontEndSystems.class)) {
			// Each cache is loaded and awaited in turn, so all five are LOADED before any manager
			// reads them.
			cacheManager.loadData(APPLICATION, type.getName());
			waitForStatus(cacheManager, application, type.getName(), Status.LOADED);
		}

		producerManager = new RocketmqProducerManager();
		producerManager.setCacheApplication(application);
		producerManager.setQueuesMapper(mapper(SysQueuesMapper.class));
		producerManager.setQueueProducerAssignMapper(mapper(SysQueueProducerAssignMapper.class));
		producerManager.setQueueHandleAssignMapper(mapper(SysQueueHandleAssignMapper.class));
		producerManager.setQueueConfigsMapper(mapper(SysQueueConfigsMapper.class));
		// afterPropertiesSet is called only after every setter, as a Spring container would call
		// it.
		producerManager.afterPropertiesSet();
	}

	@AfterClass
	public static void stop() throws Exception {
		producerManager.destroy();
	}

	private static MessageProducer producer(String module, String handle) {
		// Example: producer("pushing", "push") asks for application "app", module "pushing" and
		// handle "push", on behalf of the application system "sender".
		return producerManager.getProducer("app", module, handle, "applicationSystem", "sender");
	}

	/** Sends data for the handle until the handle has received it (a new consumer starts at the queues' ends). */
	private static void sendUntilReceived(final String module, final String handle, final String expected)
			throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (!RECEIVED.contains(expected)) {
					// A send happens only while the entry is missing. The payload is the text
					// after the last colon, for example "hello" from "push:hello" or "boom" from
					// "fail:error:boom".
					producer(module, handle).send(handle, expected.substring(expected.lastIndexOf(':') + 1));
					// The pause gives the consumer time to deliver before RECEIVED is checked
					// again.
					Thread.sleep(300);
				}
				return RECEIVED.contains(expected);
			}
		});
	}

	@Test
	public void producersAreFoundAndSend() throws Exception {
		MessageProducer producer = producer("pushing", "push");
		assertNotNull(producer);
		// Asking by queue code instead of module and handle returns the same producer instance.
		assertSame(producer, producerManager.getProducer("app", "PUSH_Q"));
		// This send only has to complete without throwing; nothing waits for it to arrive.
		producer.send("push", "sent", "twice");
		// A handle with no assignment gets null, not an exception.
		assertNull(producer("pushing", "nobody"));
	}

	/** A push manager of PUSH_Q whose queues are read through the given mapper. */
	private static RocketmqPushConsumerManager pushManager(SysQueuesMapper queuesMapper) throws Exception {
		RocketmqPushConsumerManager pushManager = new RocketmqPushConsumerManager();
		GenericApplicationContext context = new GenericApplicationContext();
		// An empty, refreshed context is given to the manager before afterPropertiesSet.
		context.refresh();
		pushManager.setApplicationContext(context);
		pushManager.setCacheApplication(application);
		pushManager.setSubscribeQueueCodes(Collections.singleton("PUSH_Q"));
		pushManager.setQueuesMapper(queuesMapper);
		pushManager.setQueueHandlesMapper(mapper(SysQueueHandlesMapper.class));
		pushManager.setQueueHandleAssignMapper(mapper(SysQueueHandleAssignMapper.class));
		pushManager.setQueueConfigsMapper(mapper(SysQueueConfigsMapper.class));
		// This mapper is set through a field, not a setter.
		pushManager.sysQueueProducerAssignMapper = mapper(SysQueueProducerAssignMapper.class);
		pushManager.afterPropertiesSet();
		return pushManager;
	}

	@Test
	public void pushConsumersDeliverToTheirHandles() throws Exception {
		RocketmqPushConsumerManager pushManager = pushManager(mapper(SysQueuesMapper.class));
		try {
			// One consumer for each handle assigned to PUSH_Q: push and fail.
			assertEquals(2, pushManager.pushConsumers.size());
			sendUntilReceived("pushing", "push", "push:hello");
			sendUntilReceived("pushing", "fail", "fail:error:boom");
			// the failing handle was called again before its error was handled
			assertTrue(Collections.frequency(RECEIVED, "fail:boom") >= 2);

			// an assignment of a push queue that the manager does not subscribe to starts no consumer
			@SuppressWarnings("unchecked")
			LocalCache<SysQueueHandleAssign> assigns = (LocalCache<SysQueueHandleAssign>) application
					.getCache(SysQueueHandleAssign.class);
			assigns.put(Collections.singletonList(handleAssign("OTHER_Q", "push")));
			assertEquals(2, pushManager.pushConsumers.size());
			// The assignment is removed again so that later tests see the cache as start() loaded
			// it.
			assigns.remove(Collections.singletonList(handleAssign("OTHER_Q", "push")));
		} finally {
			// The destroy happens in finally, so the manager's consumers are stopped even when an
			// assertion fails.
			pushManager.destroy();
		}
	}

	@Test
	public void assignmentsWrittenThroughTheCachingMappersStartTheirConsumer() throws Exception {
		SqlSessionFactory cachingFactory = CacheDataTest.sqlSessionFactory();
		// The plugin is added to this factory's configuration before any session is opened from
		// it.
		cachingFactory.getConfiguration().addInterceptor(new MybatisCachingIntercepts());
		// The plugin is built without an application, so APPLICATION must be the current one
		// before any write goes through it.
		ContainerHolder.getInstance().getContainer().switchCurrentCacheApplication(APPLICATION);
		// the manager's cache listener reads the queue through the plugin while the plugin applies the insert
		RocketmqPushConsumerManager pushManager = pushManager(
				SqlSessionManager.newInstance(cachingFactory).getMapper(SysQueuesMapper.class));
		try (SqlSession session = cachingFactory.openSession()) {
			SysQueueHandleAssignMapper assignMapper = session.getMapper(SysQueueHandleAssignMapper.class);
			// The insert reaches the handle-assignment cache only on commit, and the manager then
			// starts a consumer for the late handle.
			assignMapper.insert(handleAssign("PUSH_Q", "late"));
			session.commit();
			// The map is probed with a newly built record, not with the one that was inserted.
			assertTrue(pushManager.pushConsumers.containsKey(handleAssign("PUSH_Q", "late")));
			// The delete is given a whole record because the assignment's key spans two columns.
			assignMapper.deleteByPrimaryKey(handleAssign("PUSH_Q", "late"));
			session.commit();
			// After the committed delete, only the two consumers from start()'s rows remain.
			assertEquals(2, pushManager.pushConsumers.size());
		} finally {
			pushManager.destroy();
		}
	}

	@Test
	public void pullConsumersDeliverToTheirHandles() throws Exception {
		RocketmqPullConsumerManager pullManager = new RocketmqPullConsumerManager();
		GenericApplicationContext context = new GenericApplicationContext();
		context.refresh();
		pullManager.setApplicationContext(context);
		pullManager.setCacheApplication(application);
		pullManager.setQueuesMapper(mapper(SysQueuesMapper.class));
		pullManager.setQueueHandlesMapper(mapper(SysQueueHandlesMapper.class));
		pullManager.setQueueHandleAssignMapper(mapper(SysQueueHandleAssignMapper.class));
		// Unlike the push manager, this one is given the producer-assignment mapper through a
		// setter.
		pullManager.setQueueProducerAssignMapper(mapper(SysQueueProducerAssignMapper.class));
		pullManager.setQueueConfigsMapper(mapper(SysQueueConfigsMapper.class));
		pullManager.afterPropertiesSet();
		try {
			final List<String> sent = new ArrayList<String>();
			for (int i = 0; i < 8; i++) {
				producer("pulling", "pull").send("pull", "m" + i);
				// Eight messages, m0 to m7, each expected back as "pull:m0" to "pull:m7".
				sent.add("pull:m" + i);
			}
			final MessagePullConsumer<?> consumer = pullManager.getPullConsumer("app", "pulling", "pull",
					"applicationSystem", "sender");
			assertNotNull(consumer);
			// the queue's other handle pulls with a consumer of its own, and its handle takes what it failed
			final MessagePullConsumer<?> failing = pullManager.getPullConsumer("app", "pulling", "fail",
					"applicationSystem", "sender");
			assertNotSame(consumer, failing);
			producer("pulling", "fail").send("fail", "m8");
			// repeated pulls go round all of the topic's message queues (a new pull consumer learns them at
			// its client's rebalance, which runs every 20 seconds and may need its second run)
			waitFor(90, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Pulls are run by hand on every poll. The failing consumer's MQException is
					// expected and swallowed so that polling goes on.
					consumer.doPull();
					try {
						failing.doPull();
					} catch (MQException expected) {
					}
					Thread.sleep(100);
					// The poll ends only when every "pull:" entry and the failing handle's error
					// entry for m8 have been recorded.
					return RECEIVED.containsAll(sent) && RECEIVED.contains("fail:error:m8");
				}
			});

			// assignments on a disabled queue route neither producers nor pull consumers to it
			@SuppressWarnings("unchecked")
			LocalCache<SysQueueHandleAssign> assigns = (LocalCache<SysQueueHandleAssign>) application
					.getCache(SysQueueHandleAssign.class);
			@SuppressWarnings("unchecked")
			LocalCache<SysQueueProducerAssign> producerAssigns = (LocalCache<SysQueueProducerAssign>) application
					.getCache(SysQueueProducerAssign.class);
			assigns.put(Collections.singletonList(handleAssign("OFF_Q", "pull")));
			assertNull(producer("off", "pull"));
			assertNull(pullManager.getPullConsumer("app", "off", "pull", "applicationSystem", "sender"));
			// Both assignments were already inserted in start(). Putting them again checks that a
			// cache change on them still routes nothing to the disabled queue.
			producerAssigns.put(Collections.singletonList(producerAssign("OFF_Q")));
			assertNull(producer("off", "pull"));
			assertNull(pullManager.getPullConsumer("app", "off", "pull", "applicationSystem", "sender"));
		} finally {
			pullManager.destroy();
		}
	}

	@Test
	public void managersFollowTheCaches() throws Exception {
		@SuppressWarnings("unchecked")
		LocalCache<SysQueues> queues = (LocalCache<SysQueues>) application.getCache(SysQueues.class);
		assertNotNull(producer("pushing", "push"));

		SysQueues disabled = queue("PUSH_Q", "pushing", "push");
		disabled.setEnabledFlag("N");
		// The cache is keyed on queueCode, so this record replaces the cached PUSH_Q. The producer
		// manager then drops its producer.
		queues.put(Collections.singletonList(disabled));
		assertNull(producer("pushing", "push"));
		// The disabled record must not be among the queues the manager reports as initialized.
		assertTrue(!producerManager.getInitializedPorducerSysQueues().contains(disabled));

		// Putting the enabled record back under the same key restores the producer.
		queues.put(Collections.singletonList(queue("PUSH_Q", "pushing", "push")));
		assertNotNull(producer("pushing", "push"));

		// a reload: the cache is cleared and loaded again
		cacheManager.clearData(APPLICATION, SysQueues.class.getName());
		// Clearing alone removes the producer, before any reload happens.
		assertNull(producer("pushing", "push"));
		cacheManager.loadData(APPLICATION, SysQueues.class.getName());
		// As in start(), the load is not assumed to be finished when loadData returns, so the test
		// polls until the producer is back.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return producer("pushing", "push") != null;
			}
		});
	}
}
