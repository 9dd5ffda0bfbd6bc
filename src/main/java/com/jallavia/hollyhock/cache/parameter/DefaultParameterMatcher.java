/*
 * Checks whether a query's parameter groups cover every column of an index: each column must find
 * a group under its name that the column contains, and matched groups are added in the
 * collection's iteration order. An empty column collection counts as matched.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.structure.IndexColumn;

import java.util.Collection;
import java.util.Map;

public class DefaultParameterMatcher implements ParameterMatcher {

	public static DefaultParameterMatcher newInstance() {
		return new DefaultParameterMatcher();
	}
	
	@Override
	public ParameterMatchResult parameterMatch(Collection<IndexColumn> indexColumns, Map<String, ParameterGroup> groupMap) {
		ParameterMatchResult result = ParameterMatchResult.defaultUnmatchedResult();
		for(IndexColumn column:indexColumns) {
			ParameterGroup group = groupMap.get(column.getName());
			if(group==null || !column.contains(group)) {
				// The first failing column ends the check unmatched, keeping any groups already
				// added for earlier columns.
				return result;
			}
			result.addParameterGroup(group);
		}
		result.setMatched(true);
		return result;
	}

}
