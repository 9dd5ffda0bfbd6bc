/*
 * Contract for deriving cache, index and primary key names and for mapping a cache name back to
 * its type through a settable class loader. It extends Serializable, so implementations must
 * support Java serialization.
 */
package com.jallavia.hollyhock.cache.executor;

import com.jallavia.hollyhock.cache.core.EnhancedCache;
import com.jallavia.hollyhock.cache.structure.IndexColumn;

import java.io.Serializable;
import java.util.List;

public interface NameGenerator extends Serializable {
  
  public ClassLoader getClassLoader();
  
  public void setClassLoader(ClassLoader classLoader);
  
  public String generateCacheName(Class<?> cacheType);

  public Class<?> getCacheType(String name) throws ClassNotFoundException;
  
  
  public String generateIndexName(EnhancedCache<?> cache, String simpleIndexName, List<IndexColumn> columns);
  
  public String generatePrimaryKeyName(EnhancedCache<?> cache, String simplePrimaryKeyName, List<IndexColumn> columns);
  
  public String getCacheIndexSeparator();
}
