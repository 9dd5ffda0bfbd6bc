/*
 * An ordered index column built from a name.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.parameter.ParameterGroup;

/**
 * 有序的Index
 * 对该索引可以根据该列的值进行范围查询
 * 
 * 可以看作是Map的key，value是ID值内容
 */
public class RangeIndexColumn extends AbstractIndexColumn {

  
  public static RangeIndexColumn newInstance(String name) {
    return new RangeIndexColumn(name);
  }
  
  protected RangeIndexColumn(String name) {
    super(name);
  }

  @Override
  public boolean contains(ParameterGroup parameterGroup) {
    // Same test as the unordered column: true only for a non-null group with a non-null, non-empty
    // list of available parameters.
    if (parameterGroup != null && parameterGroup.getAvailableParameters() != null
        && !parameterGroup.getAvailableParameters().isEmpty()) {
      return true;
    }
    return false;
  }
}
