/*
 * A sample bean whose @EnhancedCache annotation declares a cache keyed by id, with a byName index,
 * a byCity index ranged on birthday, an LRU eviction policy and a loader named as a mapper method
 * path. The fields are plain bean properties, and note carries @Ignored.
 */
package com.jallavia.hollyhock.cache.sample;

import java.io.Serializable;
import java.util.Date;

import com.jallavia.hollyhock.cache.annotation.DataLoader;
import com.jallavia.hollyhock.cache.annotation.EnhancedCache;
import com.jallavia.hollyhock.cache.annotation.EvictionPolicy;
import com.jallavia.hollyhock.cache.annotation.Ignored;
import com.jallavia.hollyhock.cache.annotation.Index;
import com.jallavia.hollyhock.cache.annotation.PrimaryKey;
import com.jallavia.hollyhock.cache.annotation.RangeColumn;

@EnhancedCache(primaryKey = @PrimaryKey(columns = "id"),
		indexs = { @Index(name = "byName", columns = "name"),
				@Index(name = "byCity", columns = "city", rangeColumn = @RangeColumn(name = "birthday")) },
		evictionPolicy = @EvictionPolicy(policyType = "LRU"),
		dataLoader = @DataLoader(loaderInterface = "com.jallavia.hollyhock.cache.sample.PersonMapper.selectAll"))
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String city;

	private Date birthday;

	@Ignored
	private String note;

	public Person() {
	}

	// Only id, name and city are set, and birthday and note stay null; the cache and serializer
	// tests read no other field.
	public Person(String id, String name, String city) {
		this.id = id;
		this.name = name;
		this.city = city;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
