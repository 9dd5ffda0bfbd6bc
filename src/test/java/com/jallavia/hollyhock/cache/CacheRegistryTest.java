/*
 * Tests the definition and registry side of the cache on the shared ZooKeeper test server. It
 * covers reading definitions from Person's annotations, loss of the client connection, and the
 * registry nodes a definition gets. It also covers applications started from the registry, and
 * definition and status changes reaching a running application. cacheManager(),
 * personDefinition(), waitFor() and hasCache() are also used by CacheDataTest.
 */
package com.jallavia.hollyhock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.util.SerializationUtils;

import com.jallavia.hollyhock.ZooKeeperTestServer;
import com.jallavia.hollyhock.cache.container.Container;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheNotExistsException;
import com.jallavia.hollyhock.cache.core.CacheTemplate;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.definition.reader.AnnotationReader;
import com.jallavia.hollyhock.cache.definition.reader.AnnotationScaner;
import com.jallavia.hollyhock.cache.executor.DefaultNameGenerator;
import com.jallavia.hollyhock.cache.executor.NameGenerator;
import com.jallavia.hollyhock.cache.manager.CacheManager;
import com.jallavia.hollyhock.cache.registry.StatusRegistry;
import com.jallavia.hollyhock.cache.registry.zookeeper.ZookeeperClient;
import com.jallavia.hollyhock.cache.registry.zookeeper.ZookeeperRegistryFactory;
import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

public class CacheRegistryTest {

	private static final String PERSON = Person.class.getName();

	/** A CacheManager as a Spring application joins it, on the test ZooKeeper. */
	public static CacheManager cacheManager() throws Exception {
		// An empty context, refreshed before the manager receives it, as a running Spring
		// application would hand it over.
		GenericApplicationContext context = new GenericApplicationContext();
		context.refresh();
		CacheManager cacheManager = new CacheManager();
		// Each call opens its own ZookeeperClient to the one shared server, so all managers see
		// the same registry data.
		cacheManager.setRegistryFactory(ZooKeeperTestServer.registryFactory());
		cacheManager.setApplicationContext(context);
		return cacheManager;
	}

	/** The annotated Person cache, local only (no Redis here). */
	public static CacheDefinitionImpl<Person> personDefinition(SysApplicationInfo applicationInfo) {
		CacheDefinitionImpl<Person> definition = AnnotationReader.newInstance().read(applicationInfo, Person.class);
		definition.setEnabledLocalCache(true);
		definition.setEnabledL2Cache(false);
		return definition;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(10, condition);
	}

	/**
	 * Polls every 100 ms for up to seconds × 10 tries (100 tries for the default 10 seconds) and
	 * stops at the first true. The final assertTrue calls the condition once more, so a condition
	 * that turned true during the last sleep passes, and one still false fails the test.
	 */
	public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < seconds * 10 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	public static boolean hasCache(CacheApplication application, String cacheName) {
		// getCache throws CacheNotExistsException for an unknown name; that counts as absent here.
		try {
			return application.getCache(cacheName) != null;
		} catch (CacheNotExistsException e) {
			return false;
		}
	}

	@Test
	public void annotationsGiveTheDefinition() throws Exception {
		CacheDefinitionImpl<Person> definition = AnnotationReader.newInstance()
				.read(new SysApplicationInfo("pl", "g", "a"), Person.class);

		assertEquals(Person.class.getName(), definition.getName());
		assertEquals(4, definition.columnsCounts());
		assertNull(definition.getColumnDefinition("note"));
		assertEquals("id", definition.getPrimaryKey().getColumnDefinitions().get(0).getName());
		IndexDefinition byCity = definition.getIndexDefinition("byCity");
		assertTrue(byCity.isRangeQuery());
		assertEquals(definition.getColumnDefinition("birthday"), byCity.getRangeDefinition());
		assertFalse(definition.getIndexDefinition("byName").isRangeQuery());
		assertEquals("LRU", definition.getEvictionPolicy().getPolicyType());
		assertEquals("com.jallavia.hollyhock.cache.sample.PersonMapper.selectAll",
				definition.getDataLoader().getLoaderInterface());
		// usable() holds for the definition read straight from the annotations, with no other
		// setting.
		assertTrue(definition.usable());

		// Scanning the sample package finds one cache definition, keyed by class name, as the get
		// on it below shows.
		Map<String, CacheDefinitionImpl<?>> scanned = new AnnotationScaner().scan("com.jallavia.hollyhock.cache.sample");
		assertEquals(1, scanned.size());

		// the name generator is Serializable, and still finds the cache type after
		NameGenerator names = (NameGenerator) SerializationUtils.deserialize(SerializationUtils.serialize(new DefaultNameGenerator()));
		assertEquals(Person.class, names.getCacheType(names.generateCacheName(Person.class)));
		assertEquals(definition.getIndexs(), scanned.get(Person.class.getName()).getIndexs());
	}

	@Test
	public void theClientSeesItsServerGo() throws Exception {
		// A server of its own rather than the shared one, so shutting it down leaves the other
		// tests' registry running.
		NIOServerCnxnFactory server = ZooKeeperTestServer.start();
		final ZookeeperClient client = new ZookeeperClient("127.0.0.1:" + server.getLocalPort());
		assertTrue(client.isConnected());
		server.shutdown();
		// The client notices the loss asynchronously, hence the polling wait before closing it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !client.isConnected();
			}
		});
		client.doClose();
	}

	@Test
	public void definitionsAreRegisteredUnregisteredAndCleared() throws Exception {
		CacheManager cacheManager = cacheManager();
		// The group is null here; the registry path below holds "pl" and "registered" around a
		// registryGroup segment, with the class name as leaf.
		SysApplicationInfo applicationInfo = new SysApplicationInfo("pl", null, "registered");
		CacheDefinitionImpl<Person> definition = personDefinition(applicationInfo);
		ZookeeperClient zk = ((ZookeeperRegistryFactory) cacheManager.getRegistryFactory()).getZkClient();

		cacheManager.registerCacheDefinition(definition);
		String path = "/hollyhock/cache/pl/registryGroup/registered/" + Person.class.getName();
		// The node's data is the definition itself, compared by equals, and its status child
		// starts at NEW.
		assertEquals(definition, zk.getData(path));
		assertEquals(Integer.valueOf(Status.NEW), zk.getData(path + "/status"));

		cacheManager.unregisterCacheDefinition(definition);
		assertFalse(zk.exists(path));

		cacheManager.registerCacheDefinition(definition);
		// clearAllDefinition removes the application's node itself, as the exists check on that
		// path shows.
		cacheManager.clearAllDefinition(applicationInfo);
		assertFalse(zk.exists("/hollyhock/cache/pl/registryGroup/registered"));
	}

	@Test
	public void applicationsStartFromTheRegistry() throws Exception {
		CacheManager cacheManager = cacheManager();
		SysApplicationInfo first = new SysApplicationInfo("started", "g", "first");
		SysApplicationInfo second = new SysApplicationInfo("started", "g", "second");
		// Two applications with the same Person definition; each is read from the registry
		// separately.
		cacheManager.registerCacheDefinition(personDefinition(first));
		cacheManager.registerCacheDefinition(personDefinition(second));

		cacheManager.readApplicationInfosFromRegistry(first);
		Container container = ContainerHolder.getInstance().getContainer();
		CacheApplication application = container.getCacheApplication(first);
		// The template resolves caches in the current application, so the switch comes before new
		// CacheTemplate().
		assertTrue(container.switchCurrentCacheApplication(first));
		CacheTemplate template = new CacheTemplate();
		CacheInstance<Person> cache = template.getCache(Person.class);
		assertSame(cache, template.getCache(PERSON));
		assertEquals(first, cache.getCacheDefinition().getApplicationInfo());

		// Reading the second application adds it to the container without dropping the first.
		cacheManager.readApplicationInfosFromRegistry(second);
		assertTrue(container.getAllApplicationInfo().containsAll(Arrays.asList(first, second)));
		CacheApplication secondApplication = container.getCacheApplication(second);
		assertTrue(container.switchCurrentCacheApplication(second));
		// Removing the current application returns it and leaves some other application current;
		// removing first then drops its info from the container.
		assertSame(secondApplication, container.removeCacheApplication(second));
		assertNotSame(secondApplication, container.getCurrentCacheApplication());
		assertSame(application, container.removeCacheApplication(first));
		assertFalse(container.getAllApplicationInfo().contains(first));
	}

	@Test
	public void liveChangesReachTheRunningApplication() throws Exception {
		final CacheManager cacheManager = cacheManager();
		final SysApplicationInfo applicationInfo = new SysApplicationInfo("live", "g", "app");
		// The application is registered and started with no definitions, so the Person cache can
		// only appear through the registry change that registerCacheDefinition makes, hence the
		// wait.
		cacheManager.getRegistryFactory().registerApplicationInfo(applicationInfo);
		cacheManager.readApplicationInfosFromRegistry(applicationInfo);
		final CacheApplication application = ContainerHolder.getInstance().getContainer()
				.getCacheApplication(applicationInfo);

		final CacheDefinitionImpl<Person> definition = personDefinition(applicationInfo);
		cacheManager.registerCacheDefinition(definition);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hasCache(application, PERSON);
			}
		});
		final CacheInstance<?> created = application.getCache(PERSON);

		// the cache's status is written to the registry, and a status written there reaches the cache
		StatusRegistry statusRegistry = cacheManager.getRegistryFactory().getStatusRegistry(applicationInfo);
		// After localCacheReload, the registry holds the LOADED status set on the instance, read
		// back with no wait. In the other direction, a status notified in the registry reaches the
		// instance only asynchronously.
		created.setStatus(Status.LOADED);
		cacheManager.localCacheReload(applicationInfo, PERSON);
		assertEquals(Status.LOADED, statusRegistry.getStatus(definition));
		statusRegistry.notify(definition, Status.ERROR);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return created.getStatus() == Status.ERROR;
			}
		});

		// Re-registering the definition without byName makes the application replace the instance;
		// the new one lacks the index.
		definition.getIndexs().remove("byName");
		cacheManager.registerCacheDefinition(definition);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return application.getCache(PERSON) != created;
			}
		});
		assertNull(application.getCache(PERSON).getCacheDefinition().getIndexDefinition("byName"));

		// Unregistering takes the cache out of the running application too.
		cacheManager.unregisterCacheDefinition(definition);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !hasCache(application, PERSON);
			}
		});
	}
}
