/*
 * Checks parts of the cache without ZooKeeper or a database. It covers a local-only cache built by
 * DefaultCacheFactory from a hand-made definition and the equality of DefaultIndexKeyHolder keys.
 * It also covers the cache values that the Double and Date data types produce, including under
 * concurrent use.
 */
package com.jallavia.hollyhock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.DefaultStatus;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.datatype.CacheDataType;
import com.jallavia.hollyhock.cache.datatype.DataTypeRegistry;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.ColumnDefinition;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.processor.local.LocalCrudProcessorFactoryWrapper;
import com.jallavia.hollyhock.cache.structure.DefaultIndexKeyHolder;
import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

public class LocalCacheTest {

	@Test
	public void localCacheFindsRowsByPrimaryKey() throws Exception {
		// A definition built by hand with only id and name as columns and a primary key on id,
		// unlike the annotated one that CacheDataTest uses.
		CacheDefinitionImpl<Person> definition = CacheDefinitionImpl.newInstance(
				new SysApplicationInfo("pl", "group", "app"), Person.class, "person");
		definition.setEnabledLocalCache(true);
		definition.setEnabledL2Cache(false);
		ColumnDefinition id = ColumnDefinition.newInstance("id", DataTypeRegistry.getInstance().getDataType(String.class));
		definition.putColumnDefinition(id);
		definition.putColumnDefinition(ColumnDefinition.newInstance("name", DataTypeRegistry.getInstance().getDataType(String.class)));
		IndexDefinition pk = IndexDefinition.newInstance("pk");
		pk.setPrimaryKey(true);
		pk.addColumnDefinition(id);
		definition.setPrimaryKey(pk);

		DefaultCacheFactory factory = new DefaultCacheFactory();
		factory.setCrudProcessorFactory(new LocalCrudProcessorFactoryWrapper());
		// Created already LOADED so put is accepted without a loader; CacheDataTest shows that a
		// put on a cache that is not loaded throws CacheStatusException.
		CacheInstance<Person> cache = factory.getCache(definition, DefaultStatus.newInstance(Status.LOADED));
		cache.put(Arrays.asList(new Person("1", "ann", "rome"), new Person("2", "bob", "oslo")));

		assertEquals("bob", cache.get(Collections.singletonMap("id", "2")).getAndCheckResult().getName());
		// A key absent from the rows gives non, not miss.
		assertTrue(cache.get(Collections.singletonMap("id", "3")).isNon());
	}

	@Test
	public void keysAreEqualForEqualValuesOnly() throws Exception {
		// holders of one index key are equal, also in a hash set and with no operation set
		DefaultIndexKeyHolder one = DefaultIndexKeyHolder.defaultInstance("pk");
		// Two holders built alike, then grown alike with appendInStrings, stay equal; the HashSet
		// check also needs equal hash codes.
		one.appendString("1");
		DefaultIndexKeyHolder same = DefaultIndexKeyHolder.defaultInstance("pk");
		same.appendString("1");
		assertTrue(new HashSet<Object>(Arrays.asList(one)).contains(same));
		one.appendInStrings("2");
		same.appendInStrings("2");
		assertEquals(one, same);

		// doubles that differ past the sixth digit give keys that differ
		CacheDataType doubleType = DataTypeRegistry.getInstance().getDataType(Double.class);
		// 1.0000001 and 1.0000002 differ by 1e-7, so a conversion kept to six decimals would give
		// both one key.
		assertFalse(doubleType.convertToCacheValue(1.0000001).equals(doubleType.convertToCacheValue(1.0000002)));

		// dates turned into keys on several threads at once each keep their own value
		final CacheDataType dateType = DataTypeRegistry.getInstance().getDataType(Date.class);
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 4; i++) {
			// The L makes the product long: 86400000 × 365 is 31,536,000,000, past the int range.
			// i = 3 gives 946,080,000,000 ms and i = 0 the epoch.
			final Date date = new Date(86400000L * 365 * 10 * i);
			// Each key is computed on the main thread first; a thread returns false if any of its
			// 5000 later conversions gives a different string.
			final String key = dateType.convertToCacheValue(date);
			results.add(threads.submit(new Callable<Boolean>() {
				public Boolean call() {
					for (int j = 0; j < 5000; j++) {
						if (!key.equals(dateType.convertToCacheValue(date))) {
							return false;
						}
					}
					return true;
				}
			}));
		}
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
		// Shut down after all futures have returned, so no task is cut off.
		threads.shutdown();
	}
}
