/*
 * Calls every declared method of nine mq mappers on MariaDB through reflection, one mapper at a
 * time. For each mapper, the record type comes from insert and the example type from
 * countByExample. Every non-static field of one record gets a value derived from its name or type,
 * the table is emptied, and an example matching the record's key is built. Methods run in the
 * order set by ORDER so that the row exists before it is read, updated and deleted. Each result
 * must be a non-empty collection, a number equal to one, or a value that is not null.
 */
package com.jallavia.hollyhock.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.Id;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

import com.jallavia.hollyhock.cache.CacheDataTest;
import com.jallavia.hollyhock.mq.dao.SysFrontEndSystemsMapper;
import com.jallavia.hollyhock.mq.dao.SysFrontEndSystemsMonitorMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueConfigsMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueEsAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueGroupMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueHandleAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueHandlesMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueProducerAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueuesMapper;
import com.jallavia.hollyhock.mq.dto.BaseExample;

/** Every method of the nine mq mappers runs on its table (MariaDB), with a record whose every field is set. */
public class MqMapperTest {

	/**
	 * These are name prefixes in run order. order() searches from the end, so insertSelective and
	 * deleteByExample match before the shorter insert and delete that they start with.
	 */
	private static final List<String> ORDER = Arrays.asList("insert", "select", "count", "update", "delete",
			"insertSelective", "deleteByExample");

	/** The order a method runs in: inserts, selects, counts, updates, deletes; then insertSelective and the example delete. */
	private static int order(String name) {
		// Example: "deleteByExample" starts with both "delete" (index 4) and "deleteByExample"
		// (index 6), and searching backwards returns 6. A name that matches no prefix throws.
		for (int i = ORDER.size() - 1; i >= 0; i--) {
			if (name.startsWith(ORDER.get(i))) {
				return i;
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// The loop walks up the superclass chain so that inherited fields are included. A class's
		// own fields come before its parent's, and keyField's fallback takes the first field in
		// this order.
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Object value(Object record, String name) throws Exception {
		for (Field field : fields(record.getClass())) {
			if (field.getName().equals(name)) {
				return field.get(record);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Object argument(Method method, int index, Object record, BaseExample example) throws Exception {
		Class<?> type = method.getParameterTypes()[index];
		if (BaseExample.class.isAssignableFrom(type)) {
			return example;
		}
		if (type != String.class) {
			return record;
		}
		for (Annotation annotation : method.getParameterAnnotations()[index]) {
			if (annotation instanceof Param) {
				return value(record, ((Param) annotation).value());
			}
		}
		// A String parameter without @Param is taken to be the record's key value.
		return value(record, keyField(record.getClass()).getName());
	}

	/** The first @Id field, else the first field (SysQueueHandles marks none). */
	private static Field keyField(Class<?> type) {
		for (Field field : fields(type)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		return fields(type).get(0);
	}

	private static String snakeCase(String name) {
		// Example: "queueConfigCode" becomes "queue_config_code", and the class name
		// "SysQueueConfigs" becomes "sys_queue_configs", the table name.
		return name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
	}

	@Test
	public void everyMapperMethodRunsOnItsTable() throws Exception {
		Class<?>[] mappers = { SysQueuesMapper.class, SysQueueGroupMapper.class, SysQueueConfigsMapper.class,
				SysQueueHandlesMapper.class, SysQueueHandleAssignMapper.class, SysQueueProducerAssignMapper.class,
				SysQueueEsAssignMapper.class, SysFrontEndSystemsMapper.class, SysFrontEndSystemsMonitorMapper.class };
		// openSession(true) autocommits, so each method sees the effects of the ones before it.
		try (SqlSession session = CacheDataTest.sqlSessionFactory().openSession(true)) {
			for (Class<?> mapperType : mappers) {
				Object mapper = session.getMapper(mapperType);
				List<Method> methods = new ArrayList<Method>(Arrays.asList(mapperType.getDeclaredMethods()));
				Collections.sort(methods, new Comparator<Method>() {
					public int compare(Method one, Method other) {
						int byOrder = order(one.getName()) - order(other.getName());
						// Methods with the same order index are sorted by name, so the run order
						// does not depend on reflection order.
						return byOrder != 0 ? byOrder : one.getName().compareTo(other.getName());
					}
				});
				Class<?> recordType = null;
				BaseExample example = null;
				// Every mapper must declare insert and countByExample; their first parameter types
				// give the record class and the example class.
				for (Method method : methods) {
					if (method.getName().equals("insert")) {
						recordType = method.getParameterTypes()[0];
					} else if (method.getName().equals("countByExample")) {
						// The example class is created through its no-argument constructor.
						example = (BaseExample) method.getParameterTypes()[0].newInstance();
					}
				}
				Object record = recordType.newInstance();
				for (Field field : fields(recordType)) {
					// Strings get the field name plus "-1", Long fields get 1L and every other
					// type gets the int 1. For example, queueConfigCode becomes
					// "queueConfigCode-1".
					field.set(record, field.getType() == String.class ? field.getName() + "-1"
							: field.getType() == Long.class ? (Object) 1L : (Object) 1);
				}
				Field key = keyField(recordType);
				// The example matches rows whose key column equals the record's key value, for
				// example "queue_config_code =" with "queueConfigCode-1".
				example.createCriteria().addCriterion(snakeCase(key.getName()) + " =",
						key.get(record));
				try (Statement statement = session.getConnection().createStatement()) {
					// The table name is derived from the record class. Emptying it means that
					// counts and deletes see only the row inserted in this run.
					statement.execute("delete from " + snakeCase(recordType.getSimpleName()));
				}

				for (Method method : methods) {
					Object[] arguments = new Object[method.getParameterTypes().length];
					for (int i = 0; i < arguments.length; i++) {
						arguments[i] = argument(method, i, record, example);
					}
					// The call goes through the MyBatis mapper proxy, so it runs the real
					// statement on the table.
					Object result = method.invoke(mapper, arguments);
					String name = mapperType.getSimpleName() + "." + method.getName();
					// Numbers are row counts for inserts, updates and deletes, or the result of
					// countByExample, and each must be exactly 1.
					if (result instanceof Collection) {
						assertFalse(name, ((Collection<?>) result).isEmpty());
					} else if (result instanceof Number) {
						assertEquals(name, 1, ((Number) result).intValue());
					} else {
						assertNotNull(name, result);
					}
				}
			}
		}
	}
}
