/*
 * Matches per-column parameter groups, keyed by string, against index columns and reports a
 * ParameterMatchResult.
 */
package com.jallavia.hollyhock.cache.parameter;

import com.jallavia.hollyhock.cache.structure.IndexColumn;

import java.util.Collection;
import java.util.Map;

public interface ParameterMatcher {
    ParameterMatchResult parameterMatch(Collection<IndexColumn> indexColumns, Map<String, ParameterGroup> parameters);
}
