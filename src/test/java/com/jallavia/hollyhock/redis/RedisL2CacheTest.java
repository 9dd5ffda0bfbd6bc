/*
 * Runs Person caches whose rows live in the Redis second level against the local Redis database 1,
 * with one DefaultCrudProcessorFactory shared by every node the tests start. prepare empties the
 * database and builds that factory once. startNode wires a CacheManager to it, drops the
 * application from the shared container, reads it back from the registry and makes it current. The
 * tests check the keys a load writes, reads and writes through indexes, recovery after a failed
 * load, and change notices between two nodes, polling for subscriptions and recorded listener
 * events.
 */
package com.jallavia.hollyhock.redis;

import static com.jallavia.hollyhock.cache.CacheDataTest.parameter;
import static com.jallavia.hollyhock.cache.CacheDataTest.waitForStatus;
import static com.jallavia.hollyhock.cache.CacheRegistryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jallavia.hollyhock.cache.CacheDataTest;
import com.jallavia.hollyhock.cache.CacheRegistryTest;
import com.jallavia.hollyhock.cache.container.Container;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheTemplate;
import com.jallavia.hollyhock.cache.core.IndexMode;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.manager.CacheManager;
import com.jallavia.hollyhock.cache.processor.local.LocalKeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.cache.sample.RecordingListener;
import com.jallavia.hollyhock.cache.structure.DefaultKeyValueIndex;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.serializer.fst.FstSerializer;
import com.jallavia.hollyhock.redis.processor.DefaultCrudProcessorFactory;

import redis.clients.jedis.Jedis;

/** Caches with the Redis second level, and change notices between two nodes of one application. */
public class RedisL2CacheTest {

	private static final SysApplicationInfo APPLICATION = new SysApplicationInfo("l2", "g", "app");

	/**
	 * Used only by the notice test, so its caches and subscriptions stay apart from APPLICATION's.
	 */
	private static final SysApplicationInfo NOTICES = new SysApplicationInfo("l2", "g", "notices");

	/**
	 * The Person cache is named after the class; the other caches here get literal names.
	 */
	private static final String PERSON = Person.class.getName();

	/**
	 * Static, so every node in every test shares its processors and client manager;
	 * changesReachTheOtherNode destroys it at its end.
	 */
	private static DefaultCrudProcessorFactory crudProcessorFactory;

	private final CacheTemplate template = new CacheTemplate();

	@BeforeClass
	public static void prepare() throws Exception {
		// Emptying first keeps counts such as the three hash fields checked in rowsLiveInRedis
		// free of earlier runs' keys.
		flushRedis();
		crudProcessorFactory = new DefaultCrudProcessorFactory();
		// not Kryo, the default: the other node must read the notices with the serializer that wrote them
		crudProcessorFactory.setSerializer(new FstSerializer());
		// Both applications get clients from the one single-node property file.
		crudProcessorFactory.setClientManager(RedisClientTest.singleClientManager(APPLICATION, NOTICES));
	}

	private static void flushRedis() {
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// flushDB empties only the selected database, so database 1 must be selected first.
			jedis.select(1);
			jedis.flushDB();
		}
	}

	/**
	 * Starts from the registry's Person definition under a new name, always with the second level
	 * on and the local cache as asked.
	 */
	private static CacheDefinitionImpl<Person> definition(SysApplicationInfo applicationInfo, String name,
			boolean local) {
		CacheDefinitionImpl<Person> definition = CacheRegistryTest.personDefinition(applicationInfo);
		definition.setName(name);
		definition.setEnabledLocalCache(local);
		definition.setEnabledL2Cache(true);
		return definition;
	}

	/** A node: its own CacheManager with the Redis processors, and the application started from the registry. */
	private static CacheApplication startNode(CacheManager cacheManager, SysApplicationInfo applicationInfo) {
		cacheManager.setCrudProcessorFactory(crudProcessorFactory);
		Container container = ContainerHolder.getInstance().getContainer();
		// Removing first lets a later startNode for the same application replace the node an
		// earlier call built, as the second node in rowsLiveInRedis does.
		container.removeCacheApplication(applicationInfo);
		// The second node in rowsLiveInRedis uses a fresh manager with nothing registered yet
		// still finds the local cache, so it gets its definitions from this read.
		cacheManager.readApplicationInfosFromRegistry(applicationInfo);
		container.switchCurrentCacheApplication(applicationInfo);
		return container.getCacheApplication(applicationInfo);
	}

	/** The connections that hold a pattern subscription. */
	private static int patternSubscribers() {
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// CLIENT LIST gives one line per connection with a psub count; splitting on psub=
			// followed by a nonzero digit gives one more piece than there are such connections.
			// For example psub=1, psub=0 and psub=2 give three pieces, so 2.
			return jedis.clientList().split(" psub=[1-9]").length - 1;
		}
	}

	private static void waitForEvents(final String event, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least, not exactly, so extra events recorded meanwhile do not fail the wait;
				// entries must equal the event string.
				return Collections.frequency(RecordingListener.EVENTS, event) >= count;
			}
		});
	}

	@Test
	public void rowsLiveInRedis() throws Exception {
		CacheManager cacheManager = CacheDataTest.loadingCacheManager();
		CacheDefinitionImpl<Person> hashed = definition(APPLICATION, PERSON, false);
		// The name index becomes keyPK here, so name lookups below go through that mode.
		hashed.getIndexDefinition("byName").setIndexMode(IndexMode.keyPK);
		cacheManager.registerCacheDefinition(hashed);
		CacheDefinitionImpl<Person> expiring = definition(APPLICATION, "expiring", false);
		// Not loaded whole and given an expiry of 60, so each row key of this cache is expected to
		// carry a TTL.
		expiring.setEntireLoad(false);
		expiring.getEvictionPolicy().setExpireTime(60L);
		cacheManager.registerCacheDefinition(expiring);
		CacheDefinitionImpl<Person> local = definition(APPLICATION, "local", true);
		// With its indexes cleared, this cache is looked up by primary key alone.
		local.getIndexs().clear();
		cacheManager.registerCacheDefinition(local);
		CacheApplication node = startNode(cacheManager, APPLICATION);

		for (String cacheName : Arrays.asList(PERSON, "expiring", "local")) {
			cacheManager.loadData(APPLICATION, cacheName);
			// Each load is asynchronous, so the loop waits for LOADED before any check reads
			// Redis.
			waitForStatus(cacheManager, node, cacheName, Status.LOADED);
		}
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.select(1);
			// Person rows are three fields of one hash whose key is the application prefix, the
			// cache name and :pk.
			assertEquals(3L, (long) jedis.hlen("l2:g:app:" + PERSON + ":pk"));
			assertTrue(jedis.ttl("l2:g:app:expiring:pk:pk:2") > 0);
		}

		// primary key, keyPK and keyValue indexes, update and remove, through Redis
		assertEquals("oslo", template.getOne(Person.class, Collections.singletonMap("id", "2")).getCity());
		// Before the update two rows are named bob.
		assertEquals(2, template.get(Person.class, parameter("name", "bob")).size());
		assertEquals("3", template.getOne(Person.class, parameter("city", "pisa")).getId());
		// Row 2 becomes ray in riga, so bob now finds only row 3 and no row is left in oslo.
		template.put(new Person("2", "ray", "riga"));
		assertEquals("2", template.getOne(Person.class, parameter("name", "ray")).getId());
		assertEquals("3", template.getOne(Person.class, parameter("name", "bob")).getId());
		assertTrue(template.getResultHolder(Person.class, parameter("city", "oslo")).isNon());
		template.getCache(Person.class).remove(Arrays.asList(new Person("3", "bob", "pisa")));
		// Removing row 9, which was never loaded, must not throw.
		template.getCache(Person.class).remove(Arrays.asList(new Person("9", "zed", "bonn")));
		// a cache of strings answers null for a key it does not hold
		CacheDefinitionImpl<String> strings = CacheDefinitionImpl.newInstance(APPLICATION, String.class, "strings");
		// The processor comes from a definition that was never registered and gets null as its
		// second argument, yet still answers null for an absent key.
		assertNull(crudProcessorFactory.getNullIndexKeyValueCrudProcessor(strings, null).get("absent"));
		assertTrue(template.getResultHolder(Person.class, parameter("id", "3")).isNon());
		// Row 2 is still in oslo here: the put above went to the Person cache, not to this one.
		assertEquals("oslo", ((Person) node.getCache("expiring").get(Collections.singletonMap("id", "2"))
				.getAndCheckResult()).getCity());

		// a second node of the application fills its local cache from Redis: it answers with Redis emptied
		CacheApplication second = startNode(CacheDataTest.loadingCacheManager(), APPLICATION);
		// keys held only in Redis exist beside those held here too
		@SuppressWarnings("unchecked")
		LocalKeyValueCrudProcessor<Person> processor = (LocalKeyValueCrudProcessor<Person>) ((DefaultKeyValueIndex<Person>) second
				.getCache("local").getPk()).getValueCrudProcessor();
		Set<String> keys = processor.getAll().keySet();
		// The key is removed on this node only; the check below expects it still to count as
		// existing.
		processor.handleDataRemoved(keys.iterator().next(), null);
		assertEquals(keys, processor.getExistsKeys(keys));
		flushRedis();
		// Row 3 was removed only from the Person cache, and this cache is read with Redis already
		// emptied, so pisa must come from the local copy.
		assertEquals("pisa", ((Person) second.getCache("local").get(Collections.singletonMap("id", "3"))
				.getAndCheckResult()).getCity());
	}

	@Test
	public void aLoadThatFailedDoesNotFailTheNext() throws Exception {
		CacheManager cacheManager = CacheDataTest.loadingCacheManager();
		CacheDefinitionImpl<Person> failing = definition(APPLICATION, "failing", false);
		failing.getIndexDefinition("byName").setIndexMode(IndexMode.keyPK);
		cacheManager.registerCacheDefinition(failing);
		CacheApplication node = startNode(cacheManager, APPLICATION);
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.select(1);
			// the second level fails the load's first put: a string holds the key of the cache's hash
			jedis.set("l2:g:app:failing:pk", "taken");
			cacheManager.loadData(APPLICATION, "failing");
			// The failing put makes the load end in ERROR rather than hang, which the wait depends
			// on.
			waitForStatus(cacheManager, node, "failing", Status.ERROR);
			// Removing the string frees the key for the hash, so the next load on the same node
			// must reach LOADED.
			jedis.del("l2:g:app:failing:pk");
		}
		cacheManager.loadData(APPLICATION, "failing");
		waitForStatus(cacheManager, node, "failing", Status.LOADED);
	}

	@Test
	public void changesReachTheOtherNode() throws Exception {
		CacheManager cacheManager = CacheDataTest.loadingCacheManager();
		CacheDefinitionImpl<Person> definition = definition(NOTICES, "notified", true);
		definition.getIndexs().clear();
		// RecordingListener adds strings such as changed 8 to EVENTS, which waitForEvents counts.
		definition.setLocalCacheValueChangeListeners(Arrays.asList(RecordingListener.class.getName()));
		cacheManager.registerCacheDefinition(definition);
		CacheApplication first = startNode(cacheManager, NOTICES);
		cacheManager.loadData(NOTICES, "notified");
		waitForStatus(cacheManager, first, "notified", Status.LOADED);
		// Taken before the second node starts, so the wait below ends once that node's pattern
		// subscription has reached Redis.
		final int subscribers = patternSubscribers();
		CacheManager secondManager = CacheDataTest.loadingCacheManager();
		startNode(secondManager, NOTICES);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return patternSubscribers() > subscribers;
			}
		});
		// Drops the events from the loads, so the counts below cover only what follows.
		RecordingListener.EVENTS.clear();

		// what one node writes through its Redis processors, both nodes' local caches hear
		@SuppressWarnings("unchecked")
		CacheInstance<Person> cache = (CacheInstance<Person>) first.getCache("notified");
		cache.put(Arrays.asList(new Person("8", "gil", "riga")));
		// Two events: one from each node's local cache.
		waitForEvents("changed 8", 2);
		cache.remove(Arrays.asList(new Person("8", "gil", "riga")));
		waitForEvents("removed 8", 2);
		cache.clear();
		waitForEvents("clear", 2);
		secondManager.loadData(NOTICES, "notified");
		// Reloading on the second node is expected to produce one reload event.
		waitForEvents("reload", 1);

		// the factory's destroy stops its subscribers
		crudProcessorFactory.destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until no connection holds a pattern subscription.
				return patternSubscribers() == 0;
			}
		});
	}
}
