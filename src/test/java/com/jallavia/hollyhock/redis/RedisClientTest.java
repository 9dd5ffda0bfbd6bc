/*
 * Tests that a ClientManager hands out working Redis clients for applications configured in two
 * ways: by property files whose paths map to SINGLE or CLUSTER, or by rows of the application
 * cache table read through a DataLoader. singleClientManager is also called by the other Redis
 * tests to get their manager. assertReadsBack round-trips a key through a borrowed connection.
 * Each manager gets its setters before afterPropertiesSet, and each test ends with destroy.
 */
package com.jallavia.hollyhock.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

import com.jallavia.hollyhock.cache.CacheDataTest;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.redis.dao.SysApplicationCacheMapper;
import com.jallavia.hollyhock.redis.dto.SysApplicationCache;
import com.jallavia.hollyhock.redis.loader.DataLoader;
import com.jallavia.hollyhock.redis.lua.RedisLua;
import com.jallavia.hollyhock.redis.manager.ClientManager;

/** ClientManager builds a Jedis client per application: from property files (single, cluster) or from the table. */
public class RedisClientTest {

	/** The ClientManager of the tests: the local Redis, database 1, for the given applications. */
	public static ClientManager singleClientManager(SysApplicationInfo... applicationInfos) {
		ClientManager manager = new ClientManager();
		Map<SysApplicationInfo, String> files = new HashMap<SysApplicationInfo, String>();
		for (SysApplicationInfo applicationInfo : applicationInfos) {
			// Every application maps to the same file path, so the single type entry set on the
			// next lines covers all of them.
			files.put(applicationInfo, "/redis-single.properties");
		}
		manager.setApplConfigFile(files);
		manager.setCacheTypeMap(Collections.singletonMap("/redis-single.properties", "SINGLE"));
		// Called after both setters, as in every test here; getClient is only used after it.
		manager.afterPropertiesSet();
		return manager;
	}

	private static void assertReadsBack(ClientManager manager, SysApplicationInfo applicationInfo) {
		// The connection is borrowed once and handed back in the finally, so a failed assertion
		// still returns it to the client.
		Connection connection = manager.getClient(applicationInfo).getConnection();
		try {
			// The value is the application's own name, so the single and cluster checks each read
			// back a different value.
			connection.set("hollyhock:client".getBytes(), applicationInfo.getApplication().getBytes());
			assertArrayEquals(applicationInfo.getApplication().getBytes(), connection.get("hollyhock:client".getBytes()));
			// Deleting the key leaves Redis as it was, so the next application or a later run
			// starts with the key absent.
			connection.del("hollyhock:client".getBytes());
			assertFalse(connection.exists("hollyhock:client".getBytes()));
		} finally {
			manager.getClient(applicationInfo).returnConnection(connection);
		}
	}

	@Test
	public void clientsFromPropertyFiles() throws Exception {
		SysApplicationInfo single = new SysApplicationInfo("redis", "g", "single");
		// Applications that differ only in their code are separate map keys, each with its own
		// file.
		SysApplicationInfo cluster = new SysApplicationInfo("redis", "g", "cluster");
		ClientManager manager = new ClientManager();
		Map<SysApplicationInfo, String> files = new HashMap<SysApplicationInfo, String>();
		files.put(single, "/redis-single.properties");
		files.put(cluster, "/redis-cluster.properties");
		manager.setApplConfigFile(files);
		// The type map is keyed by the same path strings that are the values of the file map.
		Map<String, String> types = new HashMap<String, String>();
		types.put("/redis-single.properties", "SINGLE");
		types.put("/redis-cluster.properties", "CLUSTER");
		manager.setCacheTypeMap(types);
		manager.afterPropertiesSet();

		assertReadsBack(manager, single);
		assertReadsBack(manager, cluster);
		// a script loaded on the cluster runs by its hash with keys of each of its masters
		RedisLua lua = new RedisLua(manager.getClient(cluster));
		lua.loadLua("get", "return redis.call('get', KEYS[1])");
		// Loading the same name again after a clear checks that a clear does not stop later loads.
		lua.clearLua();
		lua.loadLua("get", "return redis.call('get', KEYS[1])");
		for (String key : Arrays.asList("a", "b", "c")) {
			// Nothing sets a, b or c, so the script returns null for each.
			assertNull(lua.executeLua("get", Collections.singletonList(key), Collections.<String>emptyList()));
		}
		manager.destroy();
		// After destroy the manager holds no clients.
		assertEquals(0, manager.getApplClientMap().size());
	}

	/**
	 * Upserts by product line, group and code: a missing row is inserted as SINGLE with the given
	 * configuration; an existing row only has its configuration overwritten, so reruns reuse the
	 * same rows.
	 */
	private static void saveConfig(SysApplicationCacheMapper mapper, String application, String config) {
		SysApplicationCache row = mapper.getApplication("redis", "g", application);
		if (row == null) {
			row = new SysApplicationCache();
			row.setProductLine("redis");
			row.setApplicationGroup("g");
			row.setApplicationCode(application);
			row.setCacheType("SINGLE");
			row.setConfigInfo(config);
			mapper.insert(row);
		} else {
			row.setConfigInfo(config);
			mapper.update(row);
		}
	}

	@Test
	public void clientsFromTheApplicationCacheTable() throws Exception {
		String config;
		try (InputStream in = getClass().getResourceAsStream("/redis-single.properties");
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only the start of input, so next() returns the whole file
			// as one token.
			config = scanner.useDelimiter("\\A").next();
		}
		// openSession(true) autocommits, so the inserts and updates are visible to the loader's
		// queries without a commit.
		try (SqlSession session = CacheDataTest.sqlSessionFactory().openSession(true)) {
			SysApplicationCacheMapper mapper = session.getMapper(SysApplicationCacheMapper.class);
			saveConfig(mapper, "fromdb", config);
			// This row carries only a host, which the test below expects getClient to reject with
			// a RuntimeException.
			saveConfig(mapper, "broken", "redis.host=127.0.0.1");

			DataLoader loader = new DataLoader();
			loader.setMapper(mapper);
			ClientManager manager = new ClientManager();
			// The database flag and loader take the place of the file and type maps used in the
			// other test.
			manager.setLoadConfigFromDB(true);
			manager.setLoader(loader);
			manager.afterPropertiesSet();
			assertReadsBack(manager, new SysApplicationInfo("redis", "g", "fromdb"));
			// a configuration the pool can not be made of gives no client
			try {
				manager.getClient(new SysApplicationInfo("redis", "g", "broken"));
				fail("a client of a broken configuration");
			} catch (RuntimeException expected) {
			}
			manager.destroy();
		}
	}
}
