/*
 * Round-trips a Person and a map of string sets through five serializers in turn and through
 * JsonSerializer. It checks that the values come back equal and that deserializing null gives
 * null.
 */
package com.jallavia.hollyhock.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.jallavia.hollyhock.cache.sample.Person;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.common.serializer.dubbo.DubboSerializer;
import com.jallavia.hollyhock.common.serializer.fst.FstSerializer;
import com.jallavia.hollyhock.common.serializer.hessian.HessianSerializer;
import com.jallavia.hollyhock.common.serializer.java.JavaSerializer;
import com.jallavia.hollyhock.common.serializer.json.JsonSerializer;
import com.jallavia.hollyhock.common.serializer.kryo.KryoSerializer;

public class SerializerTest {

	@Test
	public void serializersRoundTripABeanAndAMapOfSets() {
		Map<String, Set<String>> keys = new HashMap<String, Set<String>>();
		keys.put("bob", new HashSet<String>(Arrays.asList("2", "3")));
		for (Serializer serializer : new Serializer[] { new KryoSerializer(), new FstSerializer(),
				new JavaSerializer(), new HessianSerializer(), new DubboSerializer() }) {
			// The result is assigned to Person without a cast, so deserialize takes its return
			// type from the call site; the city shows that the fields survived.
			Person person = serializer.deserialize(serializer.serialize(new Person("2", "bob", "oslo")));
			// The serializer's simple class name is the assertion text, so a failure names the
			// serializer that broke.
			assertEquals(serializer.getClass().getSimpleName(), "oslo", person.getCity());
			assertEquals(serializer.getClass().getSimpleName(), keys, serializer.deserialize(serializer.serialize(keys)));
			assertNull(serializer.getClass().getSimpleName(), serializer.deserialize(null));
		}
		JsonSerializer json = new JsonSerializer();
		// JsonSerializer is tested on its own because for a bean it is given the target class.
		assertEquals("oslo", ((Person) json.deserialize(json.serialize(new Person("2", "bob", "oslo")), Person.class)).getCity());
		// The map is compared through toString, so only its printed form has to match after JSON.
		assertEquals(keys.toString(), json.deserialize(json.serialize(keys)).toString());
	}
}
