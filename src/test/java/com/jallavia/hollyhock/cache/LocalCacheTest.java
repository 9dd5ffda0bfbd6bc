package com.jallavia.hollyhock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.DefaultStatus;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.datatype.DataTypeRegistry;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.ColumnDefinition;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.processor.local.LocalCrudProcessorFactoryWrapper;
import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

public class LocalCacheTest {

	@Test
	public void localCacheFindsRowsByPrimaryKey() throws Exception {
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
		CacheInstance<Person> cache = factory.getCache(definition, DefaultStatus.newInstance(Status.LOADED));
		cache.put(Arrays.asList(new Person("1", "ann", "rome"), new Person("2", "bob", "oslo")));

		assertEquals("bob", cache.get(Collections.singletonMap("id", "2")).getAndCheckResult().getName());
		assertTrue(cache.get(Collections.singletonMap("id", "3")).isNon());
	}
}
