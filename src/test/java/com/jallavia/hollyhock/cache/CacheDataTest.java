/*
 * Tests local Person caches that the MyBatis loader fills from a table rebuilt with three rows (1
 * ann rome, 2 bob oslo, 3 bob pisa). startApplication() runs once: it builds a loading
 * CacheManager, registers the Person definition and a second one named broken, and starts the
 * application from the registry. Before every test, reload() clears and reloads the Person cache
 * and waits until both the cache and the status registry say LOADED. Each test therefore sees the
 * same three rows, whatever the previous test wrote.
 */
package com.jallavia.hollyhock.cache;

import static com.jallavia.hollyhock.cache.CacheRegistryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheStatusException;
import com.jallavia.hollyhock.cache.core.CacheTemplate;
import com.jallavia.hollyhock.cache.core.IndexMode;
import com.jallavia.hollyhock.cache.core.ResultHolder.HitResult;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.executor.CacheMissedException;
import com.jallavia.hollyhock.cache.executor.CachePutterCursor;
import com.jallavia.hollyhock.cache.executor.CacheTooManyRowsException;
import com.jallavia.hollyhock.cache.loader.CachedDataLoaderManager;
import com.jallavia.hollyhock.cache.loader.mybatis.MyBatisDataLoaderFactory;
import com.jallavia.hollyhock.cache.manager.CacheManager;
import com.jallavia.hollyhock.cache.parameter.DefaultParameter;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.registry.StatusRegistry;
import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.cache.sample.RecordingListener;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

/** Local caches loaded from MariaDB by the MyBatis loader, queried and written through CacheTemplate. */
public class CacheDataTest {

	/**
	 * The annotation reader names the definition after the class, so this is also the cache name.
	 */
	private static final String PERSON = Person.class.getName();

	private static final SysApplicationInfo APPLICATION = new SysApplicationInfo("data", "g", "app");

	private static CacheManager cacheManager;

	private static CacheApplication application;

	/**
	 * Made without an application; its lookups run after reload() has switched the container's
	 * current application to APPLICATION.
	 */
	private final CacheTemplate template = new CacheTemplate();

	public static SqlSessionFactory sqlSessionFactory() throws Exception {
		return new SqlSessionFactoryBuilder().build(Resources.getResourceAsReader("mybatis-config.xml"));
	}

	/** A CacheManager whose loader reads the hollyhock_person table (made anew) through MyBatis. */
	public static CacheManager loadingCacheManager() throws Exception {
		SqlSessionFactory sqlSessionFactory = sqlSessionFactory();
		try (SqlSession session = sqlSessionFactory.openSession(true);
				Statement statement = session.getConnection().createStatement()) {
			// Dropped and created anew so each run starts from exactly the three inserted rows;
			// birthday is left null in all of them.
			statement.execute("drop table if exists hollyhock_person");
			statement.execute("create table hollyhock_person (id varchar(10) primary key, name varchar(20),"
					+ " city varchar(20), birthday datetime)");
			statement.execute("insert into hollyhock_person (id, name, city) values"
					+ " ('1', 'ann', 'rome'), ('2', 'bob', 'oslo'), ('3', 'bob', 'pisa')");
		}
		CacheManager cacheManager = CacheRegistryTest.cacheManager();
		MyBatisDataLoaderFactory loaderFactory = new MyBatisDataLoaderFactory();
		loaderFactory.setSqlSessionFactory(sqlSessionFactory);
		// Two is below the table's three rows, so a full load needs more than one quantity;
		// loadsClearsAndFailsToLoad checks that all 3 arrive.
		loaderFactory.setQuantityPerLoad(2);
		CachedDataLoaderManager loaderManager = new CachedDataLoaderManager();
		// The loader manager gets the cache manager's registry factory, so both work against the
		// registry that waitForStatus reads.
		loaderManager.setRegistryFactory(cacheManager.getRegistryFactory());
		loaderManager.setDataLoaderFactory(loaderFactory);
		cacheManager.setDataLoaderManager(loaderManager);
		return cacheManager;
	}

	@BeforeClass
	public static void startApplication() throws Exception {
		cacheManager = loadingCacheManager();
		CacheDefinitionImpl<Person> definition = CacheRegistryTest.personDefinition(APPLICATION);
		// byName becomes a keyPK index while byCity keeps the mode read from the annotations, so
		// queriesByPrimaryKeyAndIndexes covers both kinds.
		definition.getIndexDefinition("byName").setIndexMode(IndexMode.keyPK);
		// The listener's static EVENTS list is what localListenersHearTheCache checks.
		definition.setLocalCacheValueChangeListeners(Arrays.asList(RecordingListener.class.getName()));
		cacheManager.registerCacheDefinition(definition);
		// A second cache of the same class whose loader names another mapper statement; loading it
		// must end in Status.ERROR, which loadsClearsAndFailsToLoad waits for.
		CacheDefinitionImpl<Person> broken = CacheRegistryTest.personDefinition(APPLICATION);
		broken.setName("broken");
		broken.getDataLoader().setLoaderInterface("com.jallavia.hollyhock.cache.sample.PersonMapper.broken");
		cacheManager.registerCacheDefinition(broken);
		// Both definitions are registered before the application is read from the registry, so it
		// starts with both caches.
		cacheManager.readApplicationInfosFromRegistry(APPLICATION);
		application = ContainerHolder.getInstance().getContainer().getCacheApplication(APPLICATION);
	}

	/** Each test starts from the table's rows, freshly loaded. */
	@Before
	public void reload() throws Exception {
		ContainerHolder.getInstance().getContainer().switchCurrentCacheApplication(APPLICATION);
		// Clearing first drops rows that an earlier test put or removed (ids 4 to 7, the renamed
		// row 2) before the reload.
		cacheManager.clearData(APPLICATION, PERSON);
		cacheManager.loadData(APPLICATION, PERSON);
		waitForStatus(PERSON, Status.LOADED);
		// Emptied after the reload so the list holds only the events of the test itself.
		RecordingListener.EVENTS.clear();
	}

	private static void waitForStatus(String cacheName, int status) throws Exception {
		waitForStatus(cacheManager, application, cacheName, status);
	}

	/**
	 * Polls through waitFor, for up to 10 seconds, until the in-memory instance and the status
	 * registry both hold the status; the test fails otherwise. The instance is looked up once, so
	 * if the application swaps it in the meantime, the old one is polled.
	 */
	public static void waitForStatus(CacheManager cacheManager, CacheApplication application, String cacheName,
			final int status) throws Exception {
		final CacheInstance<?> cache = application.getCache(cacheName);
		final StatusRegistry statusRegistry = cacheManager.getRegistryFactory()
				.getStatusRegistry(application.getApplicationInfo());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cache.getStatus() == status && statusRegistry.getStatus(cache.getCacheDefinition()) == status;
			}
		});
	}

	/**
	 * Passes the column as both of the first two arguments, with the operator =; for example,
	 * parameter("city", "oslo") matches row 2 only.
	 */
	public static Parameter parameter(String column, String value) {
		Parameter parameter = DefaultParameter.newInstance(column, column, "=");
		parameter.setValue(value);
		return parameter;
	}

	@Test
	public void loadsClearsAndFailsToLoad() throws Exception {
		assertEquals(3, application.getCache(PERSON).getPk().getAll().size());

		// clearData takes effect before it returns: the status is NEW and the primary key is empty
		// with no wait.
		cacheManager.clearData(APPLICATION, PERSON);
		assertEquals(Status.NEW, application.getCache(PERSON).getStatus());
		assertTrue(application.getCache(PERSON).getPk().getAll().isEmpty());

		cacheManager.loadData(APPLICATION, "broken");
		waitForStatus("broken", Status.ERROR);
	}

	@Test
	public void queriesByPrimaryKeyAndIndexes() throws Exception {
		// primary key, keyValue index (city) and keyPK index (name), by Map, Parameter... and List<Parameter>
		assertEquals("oslo", template.getOne(Person.class, Collections.singletonMap("id", "2")).getCity());
		assertEquals("2", template.getOne(Person.class, parameter("city", "oslo")).getId());
		assertEquals(2, template.get(Person.class, Arrays.asList(parameter("name", "bob"))).size());

		// The results are one for a single row, multiple for bob's two rows, and non for a key or
		// name absent from the rows. They are miss where no index covers the column (birthday) or
		// the map is empty.
		assertEquals(HitResult.one, template.getResultHolder(Person.class, parameter("name", "ann")).getHitResult());
		assertEquals(HitResult.multiple, template.getResultHolder(Person.class, parameter("name", "bob")).getHitResult());
		assertEquals(HitResult.non, template.getResultHolder(Person.class, parameter("id", "9")).getHitResult());
		assertEquals(HitResult.non, template.getResultHolder(Person.class, parameter("name", "zed")).getHitResult());
		assertEquals(HitResult.miss, template.getResultHolder(Person.class, parameter("birthday", "x")).getHitResult());
		assertEquals(HitResult.miss, template.getCache(Person.class).get(new HashMap<String, String>()).getHitResult());

		Map<String, String> bobInPisa = new HashMap<String, String>();
		bobInPisa.put("name", "bob");
		bobInPisa.put("id", "3");
		// name bob alone matches rows 2 and 3; adding id 3 narrows it to the pisa row.
		assertEquals("pisa", template.getOne(Person.class, bobInPisa).getCity());
		// getOne turns multiple into CacheTooManyRowsException and miss into CacheMissedException,
		// while get answers non with null, as asserted further down.
		try {
			template.getOne(Person.class, parameter("name", "bob"));
			fail("two rows for one");
		} catch (CacheTooManyRowsException expected) {
		}
		try {
			template.getOne(Person.class, parameter("birthday", "x"));
			fail("a miss answered");
		} catch (CacheMissedException expected) {
		}
	}

	@Test
	public void writesThroughTemplateAndCache() throws Exception {
		template.put(new Person("4", "cid", "bonn"));
		template.put(Arrays.asList(new Person("5", "dan", "lyon")));
		// Copied into an ArrayList because the cursor removes from it, which the fixed-size list
		// of Arrays.asList rejects; the cursor hands out one batch and then null to end.
		final List<List<Person>> batches = new ArrayList<List<Person>>(
				Arrays.asList(Arrays.asList(new Person("6", "eve", "kiel"))));
		template.put(Person.class, new CachePutterCursor<Person>() {
			public List<Person> next() {
				return batches.isEmpty() ? null : batches.remove(0);
			}
		});
		// Three loaded rows plus ids 4, 5 and 6 make 6.
		assertEquals(6, template.getCache(Person.class).getPk().getAll().size());

		// bob in oslo is renamed and moves: found under the new name and city only
		template.put(new Person("2", "ray", "riga"));
		assertEquals("2", template.getOne(Person.class, parameter("name", "ray")).getId());
		// bob now matches only row 3, so getOne no longer throws for too many rows.
		assertEquals("3", template.getOne(Person.class, parameter("name", "bob")).getId());
		assertNull(template.get(Person.class, parameter("city", "oslo")));

		CacheInstance<Person> cache = template.getCache(Person.class);
		// The row is found by its primary key 2, and the name index loses it too, as the null for
		// ray shows.
		cache.remove(Arrays.asList(new Person("2", "ray", "riga")));
		assertTrue(cache.get(Collections.singletonMap("id", "2")).isNon());
		assertNull(template.get(Person.class, parameter("name", "ray")));

		cache.clear();
		assertTrue(cache.getPk().getAll().isEmpty());
		// After empty() the cache is no longer loaded, so put throws CacheStatusException; the
		// next reload() clears and reloads it.
		cache.empty();
		try {
			template.put(new Person("7", "fay", "graz"));
			fail("put on a cache that is not loaded");
		} catch (CacheStatusException expected) {
		}
	}

	@Test
	public void reloadFillsTheCacheOfTheNewDefinition() throws Exception {
		// A copy of the Person definition under a new name is registered while the application
		// runs, so its cache appears only once the registry change reaches the application.
		CacheDefinitionImpl<Person> definition = CacheRegistryTest.personDefinition(APPLICATION);
		definition.setName("redefined");
		cacheManager.registerCacheDefinition(definition);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CacheRegistryTest.hasCache(application, "redefined");
			}
		});
		cacheManager.loadData(APPLICATION, "redefined");
		waitForStatus("redefined", Status.LOADED);
		// Kept to detect the replacement that re-registering a changed definition causes.
		final CacheInstance<?> replaced = application.getCache("redefined");

		definition.getIndexs().remove("byName");
		cacheManager.registerCacheDefinition(definition);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return application.getCache("redefined") != replaced;
			}
		});
		// The replacing instance is cleared and loaded again before its rows are counted.
		cacheManager.clearData(APPLICATION, "redefined");
		cacheManager.loadData(APPLICATION, "redefined");
		waitForStatus("redefined", Status.LOADED);
		assertEquals(3, application.getCache("redefined").getPk().getAll().size());
	}

	@Test
	public void localListenersHearTheCache() throws Exception {
		// A put, a remove and a clear give one event each, in call order, tagged with the row id
		// where there is one.
		template.put(new Person("4", "cid", "bonn"));
		template.getCache(Person.class).remove(Arrays.asList(new Person("4", "cid", "bonn")));
		template.getCache(Person.class).clear();
		assertEquals(Arrays.asList("changed 4", "removed 4", "clear"), RecordingListener.EVENTS);
	}
}
