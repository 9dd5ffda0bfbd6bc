/*
 * Checks that the MyBatis plugin MybatisCachingIntercepts answers SysQueueConfigsMapper reads from
 * a local cache and applies the mapper's writes to that cache only when the session commits. A
 * definition is read from the DTO's annotations, keyed by hand on queueConfigCode, registered and
 * marked LOADED. A record that exists in no table is then put into it, and lookups through the
 * mapper show hits, misses, commit, rollback and delete.
 */
package com.jallavia.hollyhock.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.Collections;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;

import com.jallavia.hollyhock.cache.CacheDataTest;
import com.jallavia.hollyhock.cache.CacheRegistryTest;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.definition.reader.AnnotationReader;
import com.jallavia.hollyhock.cache.manager.CacheManager;
import com.jallavia.hollyhock.cache.mapper.mybaits.MybatisCachingIntercepts;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.mq.dao.SysQueueConfigsMapper;
import com.jallavia.hollyhock.mq.dto.SysQueueConfigs;

/** Mapper methods served from a cache through the MyBatis plugin MybatisCachingIntercepts. */
public class MapperCacheTest {

	private static SysQueueConfigs config(String code) {
		SysQueueConfigs config = new SysQueueConfigs();
		config.setQueueConfigCode(code);
		config.setNamesrvaddr("127.0.0.1:9876");
		return config;
	}

	private static boolean cached(CacheInstance<SysQueueConfigs> cache, String code) {
		// A key counts as cached when a lookup on queueConfigCode returns results that are not
		// null.
		return cache.get(Collections.singletonMap("queueConfigCode", code)).getResults() != null;
	}

	@Test
	public void cacheMethodsGoThroughTheCache() throws Exception {
		SysApplicationInfo applicationInfo = new SysApplicationInfo("mapper", "g", "app");
		CacheDefinitionImpl<SysQueueConfigs> definition = AnnotationReader.newInstance().read(applicationInfo,
				SysQueueConfigs.class);
		// The primary key is set by hand to queueConfigCode, the column that cached() looks up and
		// that selectByPrimaryKey is given.
		IndexDefinition pk = IndexDefinition.newInstance("pk");
		pk.setPrimaryKey(true);
		pk.addColumnDefinition(definition.getColumnDefinition("queueConfigCode"));
		definition.setPrimaryKey(pk);
		definition.setEnabledLocalCache(true);
		definition.setEnabledL2Cache(false);
		// Entire load is off and the status is set straight to LOADED below, so the cache holds
		// only what this test puts or what the plugin adds.
		definition.setEntireLoad(false);
		CacheManager cacheManager = CacheRegistryTest.cacheManager();
		cacheManager.registerCacheDefinition(definition);
		cacheManager.readApplicationInfosFromRegistry(applicationInfo);
		// MybatisCachingIntercepts is built without an application, so APPLICATION is made the
		// container's current application before the plugin is used.
		ContainerHolder.getInstance().getContainer().switchCurrentCacheApplication(applicationInfo);
		CacheInstance<SysQueueConfigs> cache = ContainerHolder.getInstance().getContainer()
				.getCacheApplication(applicationInfo).getCache(SysQueueConfigs.class);
		cache.setStatus(Status.LOADED);

		// the plugin, as a MyBatis configuration's <plugins> or SqlSessionFactoryBean's plugins registers it
		SqlSessionFactory sqlSessionFactory = CacheDataTest.sqlSessionFactory();
		sqlSessionFactory.getConfiguration().addInterceptor(new MybatisCachingIntercepts());
		try (SqlSession session = sqlSessionFactory.openSession();
				Statement statement = session.getConnection().createStatement()) {
			// The table is reset through plain JDBC on the session's connection, which does not
			// pass through the mapper, so the cache does not see these rows.
			statement.execute("delete from sys_queue_configs");
			statement.execute("insert into sys_queue_configs (queue_config_code, namesrvaddr) values ('db', 'a:1')");
			session.commit(true);
		}
		// The "cached" record goes only into the cache; no row for it is inserted.
		cache.put(Collections.singletonList(config("cached")));

		try (SqlSession session = sqlSessionFactory.openSession()) {
			SysQueueConfigsMapper mapper = session.getMapper(SysQueueConfigsMapper.class);
			// a hit is answered from the cache: the row is in no table
			assertEquals("127.0.0.1:9876", mapper.selectByPrimaryKey("cached").getNamesrvaddr());
			// a miss runs the SQL, and the rows go into the cache
			assertEquals("a:1", mapper.selectByPrimaryKey("db").getNamesrvaddr());

			mapper.insert(config("inserted"));
			// The insert is not yet visible in the cache before commit.
			assertTrue(!cached(cache, "inserted"));
			// another session's rollback leaves this session's updates to its own commit
			try (SqlSession other = sqlSessionFactory.openSession()) {
				other.rollback(true);
			}
			// Committing this session applies both pending changes: the row read on the miss and
			// the insert.
			session.commit();
			assertTrue(cached(cache, "db"));
			assertTrue(cached(cache, "inserted"));

			mapper.insert(config("rolledBack"));
			session.rollback();
			// A rolled-back insert never reaches the cache.
			assertTrue(!cached(cache, "rolledBack"));

			mapper.deleteByPrimaryKey("inserted");
			session.commit();
			// A committed delete removes the key from the cache.
			assertTrue(!cached(cache, "inserted"));
		}
	}
}
