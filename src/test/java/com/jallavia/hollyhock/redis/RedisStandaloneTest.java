/*
 * Exercises the Redis building blocks directly on one JedisClient from the shared single-node
 * manager: key-value, hash and sorted-set caches, publish and subscribe, and Lua scripts. connect
 * empties database 1 and builds the manager and client once for every test, and close destroys the
 * manager after them. Each test works on its own keys and prefixes.
 */
package com.jallavia.hollyhock.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.redis.client.JedisClient;
import com.jallavia.hollyhock.redis.impl.RedisHashCache;
import com.jallavia.hollyhock.redis.impl.RedisKeyValueCache;
import com.jallavia.hollyhock.redis.impl.RedisZsetCache;
import com.jallavia.hollyhock.redis.lua.RedisLua;
import com.jallavia.hollyhock.redis.lua.RedisLuaException;
import com.jallavia.hollyhock.redis.manager.ClientManager;
import com.jallavia.hollyhock.redis.pubsub.PubSubListener;
import com.jallavia.hollyhock.redis.pubsub.RedisPublisher;
import com.jallavia.hollyhock.redis.pubsub.RedisSubscriber;

import redis.clients.jedis.Jedis;

/** Standalone Redis caches, pub/sub and Lua on the local Redis (database 1). */
public class RedisStandaloneTest {

	private static final SysApplicationInfo APPLICATION = new SysApplicationInfo("redis", "g", "standalone");

	private static ClientManager manager;

	private static JedisClient client;

	@BeforeClass
	public static void connect() throws Exception {
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.select(1);
			jedis.flushDB();
		}
		manager = RedisClientTest.singleClientManager(APPLICATION);
		client = manager.getClient(APPLICATION);
	}

	@AfterClass
	public static void close() throws Exception {
		manager.destroy();
	}

	/**
	 * Uses the platform default charset, as the String conversions in the asserts also do.
	 */
	private static byte[] b(String s) {
		return s.getBytes();
	}

	@Test
	public void keyValueCachesKeepTheirOwnKeys() throws Exception {
		// The second argument is expected to set the expiry: 0 gives keys with no TTL, which is -1
		// below, and 60 gives a positive TTL.
		RedisKeyValueCache first = new RedisKeyValueCache(client, 0, "pl:g:app:first");
		RedisKeyValueCache second = new RedisKeyValueCache(client, 60, "pl:g:app:second");
		first.put(b("k"), b("one"));
		// The same key goes through the map form of put and lands under the other prefix.
		second.put(Collections.singletonMap(b("k"), b("two")));

		assertArrayEquals(b("one"), first.get(b("k")));
		assertArrayEquals(b("two"), second.get(new byte[][] { b("k") }).get(0));
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.select(1);
			// Row keys are the cache prefix, a colon and the key.
			assertEquals(-1L, (long) jedis.ttl("pl:g:app:first:k"));
			assertTrue(jedis.ttl("pl:g:app:second:k") > 0);
		}
		// Removing k from the first cache leaves the second cache's k in place.
		assertTrue(first.remove(b("k")));
		assertFalse(first.exist(b("k")));
		assertTrue(second.exist(b("k")));
	}

	@Test
	public void hashAndSortedSetCaches() throws Exception {
		RedisHashCache hash = new RedisHashCache(client, "hollyhock:hash");
		hash.put(b("a"), b("1"));
		Map<byte[], byte[]> more = new HashMap<byte[], byte[]>();
		more.put(b("b"), b("2"));
		hash.put(more);
		assertArrayEquals(b("2"), hash.get(b("b")));
		// Two fields: a from the single put and b from the map.
		assertEquals(2, hash.getAll().size());
		hash.remove(b("a"));
		assertFalse(hash.exist(b("a")));
		hash.clear();
		assertTrue(hash.getAll().isEmpty());

		RedisZsetCache zset = new RedisZsetCache(client, "hollyhock:zset");
		// The key argument is not used here; the value is stored as the member.
		zset.put(b("ignored"), b("a:1"));
		Map<byte[], byte[]> values = new HashMap<byte[], byte[]>();
		values.put(b("x"), b("a:2"));
		values.put(b("y"), b("b:1"));
		zset.put(values);
		List<String> prefixed = new ArrayList<String>();
		// Getting a returns the members that begin with a, so a:1 and a:2 but not b:1.
		for (byte[] value : zset.get(new byte[][] { b("a") })) {
			prefixed.add(new String(value));
		}
		// Sorted because the test does not rely on the order the members come back in.
		Collections.sort(prefixed);
		assertEquals(Arrays.asList("a:1", "a:2"), prefixed);
		// Three members from the one single put and the two map entries.
		assertEquals(3, zset.getAll().size());
		zset.remove(b("a:1"));
		assertEquals(2, zset.getAll().size());
		zset.clear();
		// Once cleared, getAll answers null here, where the hash cache answers an empty map.
		assertNull(zset.getAll());
	}

	@Test
	public void publishedMessagesReachSubscribers() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final PubSubListener listener = new PubSubListener() {
			@Override
			public void onMessage(byte[] channel, byte[] message) {
				received.add(new String(channel) + "=" + new String(message));
			}
		};
		// subscribe blocks until unsubscribed, so each subscriber gets its own thread.
		Thread subscriber = new Thread() {
			@Override
			public void run() {
				new RedisSubscriber(client).subscribe(listener, b("hollyhock:news"));
			}
		};
		subscriber.start();
		final PubSubListener patternListener = new PubSubListener() {
			@Override
			public void onPMessage(byte[] pattern, byte[] channel, byte[] message) {
				received.add(new String(pattern) + "~" + new String(message));
			}
		};
		Thread patternSubscriber = new Thread() {
			@Override
			public void run() {
				new RedisSubscriber(client).patternSubscribe(patternListener, b("hollyhock:n*"));
			}
		};
		patternSubscriber.start();
		// Redis does not keep a message for a subscriber that is not yet listening, so publishing
		// waits until both are subscribed.
		while (!listener.isSubscribed() || !patternListener.isSubscribed()) {
			Thread.sleep(20);
		}

		new RedisPublisher(client).publish(b("hollyhock:news"), b("hello"));
		List<String> messages = new ArrayList<String>();
		messages.add(received.poll(5, TimeUnit.SECONDS));
		messages.add(received.poll(5, TimeUnit.SECONDS));
		// The two subscribers receive on separate threads, so arrival order is not fixed and the
		// list is sorted before comparing.
		Collections.sort(messages);
		// One publish reaches both: the channel listener records channel=message and the pattern
		// listener records pattern~message.
		assertEquals(Arrays.asList("hollyhock:n*~hello", "hollyhock:news=hello"), messages);
		// Unsubscribing ends the blocking subscribe calls, so both threads finish.
		listener.unsubscribe();
		patternListener.punsubscribe();
	}

	@Test
	public void luaScriptsLoadAndRun() throws Exception {
		RedisLua lua = new RedisLua(client);
		// Clearing first makes the count of 2 cover only this test's scripts.
		lua.clearLua();
		lua.loadLua(new File(getClass().getResource("/lua").toURI()).getPath());
		lua.loadLua("get", "return redis.call('get', KEYS[1])");
		// A count of 2 expects the /lua folder to add one script, incrby.lua, beside get.
		assertEquals(Long.valueOf(2), lua.luaCount());
		// getCheckCode gives the hash kept for the name, and exists checks that hash on Redis.
		assertTrue(lua.exists(lua.getCheckCode("get")));

		// The key is new after connect's flush, so incrby 5 gives 5.
		assertEquals(Long.valueOf(5), lua.executeLua("incrby.lua", Arrays.asList("hollyhock:n"), Arrays.asList("5")));
		assertEquals("5", lua.executeLua("get", Arrays.asList("hollyhock:n"), Collections.<String>emptyList()));
		// Runs the source itself rather than a loaded name: 5 plus 2 gives 7.
		assertEquals(Long.valueOf(7), lua.executeLuaScript("return redis.call('incrby', KEYS[1], ARGV[1])",
				Arrays.asList("hollyhock:n"), Arrays.asList("2")));
		try {
			// A name that was never loaded is expected to throw RedisLuaException.
			lua.executeLua("never-loaded", Arrays.asList("hollyhock:n"), Arrays.asList("2"));
			fail("a script that was never loaded ran");
		} catch (RedisLuaException expected) {
		}

		// another folder gives its own scripts alone, a sub-folder's under their path
		File folder = Files.createTempDirectory("lua").toFile();
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "one.lua").toPath(), "return 1".getBytes());
		Files.write(new File(folder, "sub/one.lua").toPath(), "return 2".getBytes());
		lua.clearLua();
		lua.loadLua(folder.getPath());
		// After a clear, loading this folder alone leaves incrby.lua unknown.
		assertNull(lua.getCheckCode("incrby.lua"));
		// A script in a sub-folder is named by its relative path, so sub/one.lua runs return 2.
		assertEquals(Long.valueOf(2), lua.executeLua("sub/one.lua", Collections.<String>emptyList(),
				Collections.<String>emptyList()));

		// The clear reports true, after which no scripts are counted.
		assertTrue(lua.clearLua());
		assertEquals(Long.valueOf(0), lua.luaCount());
	}
}
