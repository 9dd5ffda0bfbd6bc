/*
 * Names a cache by its type's fully qualified class name and turns such a name back into a Class
 * through the held class loader. Index and primary key names share one rule: the cache name, the
 * separator, then either the given simple name or the column names joined by the separator.
 */
package com.jallavia.hollyhock.cache.executor;

import com.jallavia.hollyhock.cache.core.EnhancedCache;
import com.jallavia.hollyhock.cache.structure.IndexColumn;

import java.util.List;

import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

public class DefaultNameGenerator implements NameGenerator
{
  
  
    private static final long serialVersionUID = 1L;
    
    /**
     * With cache name C, no simple name and columns id and type, the result is C_id_type; a simple
     * name pk gives C_pk instead.
     */
    protected String cacheIndexSeparator = "_";
    
    /**
     * Taken from Spring's default class loader unless one is passed to the constructor.
     */
    private transient ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
  
    
    public DefaultNameGenerator() {
    }
    
    public DefaultNameGenerator(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public String generateCacheName(Class<?> cacheType)
    {
        // getCacheType reverses this whenever the class is reachable from the class loader.
        return cacheType.getName();
    }

    @Override
    public Class<?> getCacheType(String name) throws ClassNotFoundException
    {
        // a deserialized generator has no class loader: the default one is taken
        return ClassUtils.forName(name, classLoader);
        
    }

    @Override
    public ClassLoader getClassLoader()
    {
        return this.classLoader;
    }

    @Override
    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }
    
    /**
     * Index and primary key names both go through here, so on one cache an index and a primary key
     * with the same simple name, or the same columns, get the same name.
     */
    protected String generateNormalIndexName(EnhancedCache<?> cache, String simpleName, List<IndexColumn> columns) {
        String suffix = null;
        
        if(StringUtils.isEmpty(simpleName)){
          // no simple name given: join the column names
          for(IndexColumn column : columns){
            if(suffix == null){
              suffix = column.getName();
            }else{
              suffix += (cacheIndexSeparator + column.getName());
            }
          }
        }else{
          suffix = simpleName;
        }
        
        return cache.getName() + cacheIndexSeparator + suffix;
    }
    
    @Override
    public String generateIndexName(EnhancedCache<?> cache, String simpleIndexName, List<IndexColumn> columns)
    {
        return generateNormalIndexName(cache, simpleIndexName, columns);
    }

    @Override
    public String generatePrimaryKeyName(EnhancedCache<?> cache,
            String simplePrimaryKeyName, List<IndexColumn> columns)
    {
        return generateNormalIndexName(cache, simplePrimaryKeyName, columns);
    }

    @Override
    public String getCacheIndexSeparator()
    {
        return cacheIndexSeparator;
    }

    /**
     * A new separator affects only names generated afterwards.
     */
    public void setCacheIndexSeparator(String cacheIndexSeparator)
    {
        this.cacheIndexSeparator = cacheIndexSeparator;
    }
    
    

}
