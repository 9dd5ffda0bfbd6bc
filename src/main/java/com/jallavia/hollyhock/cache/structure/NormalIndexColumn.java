/*
 * An unordered index column built from a name.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.parameter.ParameterGroup;

/**
 * 无序的Index
 * <p>
 * 对该索引可以根据该列的值进行无序的查询
 * 可以看作是Map的key，value是ID值内容
 */
public class NormalIndexColumn extends AbstractIndexColumn {

  public static NormalIndexColumn newInstance(String name) {
    return new NormalIndexColumn(name);
  }
  
  protected NormalIndexColumn(String name) {
    super(name);
  }

  @Override
  public boolean contains(ParameterGroup parameterGroup) {
    // Gives true only when the group is non-null and its available-parameter list is non-null and
    // non-empty; the column's own name is not consulted.
    if (parameterGroup != null && parameterGroup.getAvailableParameters() != null
        && !parameterGroup.getAvailableParameters().isEmpty()) {
      return true;
    }
    return false;
  }
}
