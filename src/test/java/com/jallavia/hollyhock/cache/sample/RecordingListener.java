package com.jallavia.hollyhock.cache.sample;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

import com.jallavia.hollyhock.cache.listener.CacheValueChangeListener;

/** A local cache value-change listener named in a definition; records what it hears. A component, not a cache. */
@Component
public class RecordingListener implements CacheValueChangeListener<Person> {

	/**
	 * Static and copy-on-write, so a test can read what a framework-made instance recorded while
	 * listener threads keep adding.
	 */
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	public void handleDataClear() {
		EVENTS.add("clear");
	}

	public void handleDataRemoved(String key, Person person) {
		// A null person throws here.
		EVENTS.add("removed " + person.getId());
	}

	public void handleDataChanged(String key, Person person) {
		EVENTS.add("changed " + person.getId());
	}

	public void handleDataReload() {
		EVENTS.add("reload");
	}
}
