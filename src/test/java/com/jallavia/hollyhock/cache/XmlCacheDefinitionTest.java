/*
 * Checks that cache definitions declared in Spring XML are read into CacheDefinitionImpl beans
 * with their names, columns, indexes and eviction settings, and that such a definition can back a
 * working local cache. It also checks that a context declaring one cache name twice fails to load.
 * XMLDefinitionHolder keeps names across contexts, so it is cleared before each test so that one
 * test's loaded names do not reach the next.
 */
package com.jallavia.hollyhock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.DefaultStatus;
import com.jallavia.hollyhock.cache.core.IndexMode;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.reader.XMLDefinitionHolder;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.processor.local.LocalCrudProcessorFactoryWrapper;
import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

public class XmlCacheDefinitionTest {

	@Before
	public void forgetEarlierNames() {
		// The holder is called statically, so its names persist between contexts and tests;
		// without this, the result of a test could depend on which test ran before it.
		XMLDefinitionHolder.clear();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void xmlCacheElementsGiveWorkingDefinitions() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-context.xml");
		CacheDefinitionImpl<Person> person = context.getBean("person_definition", CacheDefinitionImpl.class);
		CacheDefinitionImpl<Person> byCity = context.getBean("byCity", CacheDefinitionImpl.class);
		// The context is closed as soon as the two beans are fetched; from here on the definitions
		// are used as plain objects.
		context.close();

		assertEquals(new SysApplicationInfo("pl", "group", "xml"), person.getApplicationInfo());
		assertEquals("person", person.getApplicationCacheName().getCacheName());
		assertEquals(Person.class.getName(), person.getCacheTypeName());
		assertTrue(person.usable());
		assertEquals(IndexMode.keyPK, person.getIndexDefinition("byName").getIndexMode());
		// The byCity index takes the birthday column of the person definition as its range, and
		// the two are compared with equals.
		assertEquals(person.getColumnDefinition("birthday"), byCity.getIndexDefinition("byCity").getRangeDefinition());
		assertEquals(Long.valueOf(60), byCity.getEvictionPolicy().getExpireTime());
		assertEquals("100", byCity.getEvictionPolicy().getProperties().getProperty("maxSize"));

		DefaultCacheFactory factory = new DefaultCacheFactory();
		factory.setCrudProcessorFactory(new LocalCrudProcessorFactoryWrapper());
		// The CRUD processor factory must be set before getCache. The cache starts with a LOADED
		// status, so the puts below fill it directly and no data load is run.
		CacheInstance<Person> cache = factory.getCache(person, DefaultStatus.newInstance(Status.LOADED));
		cache.put(Arrays.asList(new Person("1", "ann", "rome"), new Person("2", "bob", "oslo"),
				new Person("3", "bob", "rome")));
		assertEquals("oslo", cache.get(Collections.singletonMap("id", "2")).getAndCheckResult().getCity());
		// Two of the three people are named bob, so the name lookup must return a list of two,
		// while the id lookup returns a single record.
		assertEquals(2, cache.get(Collections.singletonMap("name", "bob")).getAndCheckResultList().size());
	}

	@Test
	public void aDuplicateCacheNameIsRefused() {
		try {
			new ClassPathXmlApplicationContext("duplicate-cache-context.xml").close();
			fail("duplicate cache name accepted");
		} catch (BeanDefinitionStoreException e) {
			// The message is also the assertion text, so a failure shows the text that was
			// actually thrown.
			assertTrue(e.getMessage(), e.getMessage().contains("Duplicate cache name"));
		}
	}
}
