/*
 * Buffers update values per mapper until commit applies them, and discards them on rollback.
 * Values for one mapper are applied in the order they were added; the order between different
 * mappers follows HashMap iteration. For example, adding a and then b for mapper m makes commit
 * call m.update(a) and then m.update(b).
 */
package com.jallavia.hollyhock.cache.mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注解法方法映射会话
 * 
 * <p>
 *
 * ClassName: MethodMapperSession Function: MethodMapperSession
 */
public class MethodMapperSession implements Serializable {

	private static final long serialVersionUID = -2954252664894156432L;

	/**
	 * Keyed through each mapper's equals and hashCode, so two distinct mapper objects that compare
	 * equal share one list of values.
	 */
	private Map<MethodMapper<Object>, List<Object>> updateValues = new HashMap<MethodMapper<Object>, List<Object>>();

	public static MethodMapperSession newInstance() {

		return new MethodMapperSession();
	}

	public void addUpdateMethodMapper(MethodMapper<Object> mapper, Object... values) {
		List<Object> oldValues = updateValues.get(mapper);
		if (oldValues == null || oldValues.isEmpty()) {
			oldValues = new ArrayList<Object>(Arrays.asList(values));
			updateValues.put(mapper, oldValues);
		} else {
			oldValues.addAll(Arrays.asList(values));
		}
	}

	public void commit() {

		// The map is swapped out before any value is applied. Updates queued while the commit runs
		// therefore wait for the next commit. If an update throws, the values not yet applied are
		// lost rather than kept for a retry.
		Map<MethodMapper<Object>, List<Object>> pendingValues = updateValues;
		updateValues = new HashMap<MethodMapper<Object>, List<Object>>();
		if (!pendingValues.isEmpty()) {

			for (Map.Entry<MethodMapper<Object>, List<Object>> entry : pendingValues.entrySet()) {
				MethodMapper<Object> mapper = entry.getKey();
				for (Object value : entry.getValue()) {
					mapper.update(value);
				}
			}
		}
	}

	public void rollback() {

		// Queued values are dropped without being applied.
		updateValues.clear();
	}
}
