/*
 * Stores each cached object under its generated primary key through a KeyValueCrudProcessor and
 * answers queries with the objects themselves. A read either goes straight from parameter groups
 * to values, or takes a PrimaryKeyResultHolder and fetches the objects for those keys. Writes key
 * the objects with generatePrimaryKeyMap and return that map so callers can feed the same keys to
 * other indexes. Null or empty input gives a missed result carrying the cache type and entire-load
 * flag, and valueCrudProcessor must be set before any read, write or clear.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheResultHolder;
import com.jallavia.hollyhock.cache.parameter.DefaultParameterMatcher;
import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.parameter.ParameterMatchResult;
import com.jallavia.hollyhock.cache.parameter.ParameterMatcher;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.util.ObjectUtils;

public class DefaultKeyValueIndex<CacheDTO> implements KeyValueIndex<CacheDTO>{
    private static Logger logger = LoggerFactory.getLogger(DefaultKeyValueIndex.class);

    private String name;
    
    /**
     * Supplies the cache type and the entire-load flag that are stamped on every result.
     */
    private CacheInstance<CacheDTO> cache;
    
    /**
     * Both storage and key generation come from here; there is no default, so it has to be set
     * through setValueCrudProcessor.
     */
    private KeyValueCrudProcessor<CacheDTO> valueCrudProcessor;
    
    protected final List<IndexColumn> indexColumns = new LinkedList<>();
    
    private ParameterMatcher parameterMatcher = DefaultParameterMatcher.newInstance();
    
    public static <CacheDTO> DefaultKeyValueIndex<CacheDTO> newInstance(String name, CacheInstance<CacheDTO> cache)
    {
        return new DefaultKeyValueIndex<CacheDTO>(name, cache);
    }
    
    protected DefaultKeyValueIndex(String name, CacheInstance<CacheDTO> cache)
    {
        this.cache = cache;
        this.name = name;
    }
    
    @Override
    public void setCache(CacheInstance<CacheDTO> cache)
    {
        this.cache = cache;
    }

    @Override
    public CacheInstance<CacheDTO> getCache()
    {
        return this.cache;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public ParameterMatchResult parameterMatch(Map<String, ParameterGroup> groupMap)
    {
        return this.parameterMatcher.parameterMatch(indexColumns, groupMap);
    }

    @Override
    public CacheResultHolder<CacheDTO> doQuery(PrimaryKeyResultHolder pkResultHolder) throws CrudException
    {
        List<CacheDTO> values;
        
        // A null holder, or one whose isNon() is true, returns a missed result without touching
        // storage.
        if(pkResultHolder == null || pkResultHolder.isNon()) {
            return CacheResultHolder.defaultMissedResult(cache.getCacheType(), cache.isEntireLoad());
        }
        
        List<String> pkValues = pkResultHolder.getResults();
        
        // Fetches the objects for all the resolved primary keys in one call.
        values = valueCrudProcessor.get(pkValues);

        return CacheResultHolder.defaultResult(cache.getCacheType(), values, cache.isEntireLoad());
        
    }

    @Override
    public Map<String, CacheDTO> putAndGetPrimaryKeyValues(List<CacheDTO> values) throws CrudException
    {
        // Keys each object by the primary key generated from this index's columns; the same map is
        // stored and then returned, in the primary-key-to-object shape that DefaultKeyPKIndex.add
        // takes.
        Map<String, CacheDTO> valueMap = valueCrudProcessor.getKeyGenerator().generatePrimaryKeyMap(this, values);
        valueCrudProcessor.putAndSerialize(valueMap);
        return valueMap;
    }

    @Override
    public Map<String, CacheDTO> removeAndGetPrimaryKeyValues(List<CacheDTO> values) throws CrudException
    {
        // Keys are computed from the given objects, and the returned map holds those given
        // objects, not the removed ones.
        final Map<String, CacheDTO> valueMap = valueCrudProcessor.getKeyGenerator().generatePrimaryKeyMap(this, values);
        valueCrudProcessor.remove(valueMap.keySet());
        return valueMap;
    }

    @Override
    public void clear() throws CrudException
    {
        valueCrudProcessor.clear();
    }

    @Override
    public void setValueCrudProcessor(KeyValueCrudProcessor<CacheDTO> cacheValueCrudProcessor)
    {
        this.valueCrudProcessor = cacheValueCrudProcessor;
    }
    
    @Override
    public KeyValueCrudProcessor<CacheDTO> getValueCrudProcessor()
    {
        return valueCrudProcessor;
    }

    @Override
    public void setParameterMatcher(ParameterMatcher parameterMatcher)
    {
        this.parameterMatcher = parameterMatcher;
    }
    
    @Override
    public PrimaryKeyResultHolder createPrimaryKeyResult(Collection<ParameterGroup> parameterGroups)
            throws CrudException
    {
        // With no parameters no lookup happens at all; the result is a miss that still carries the
        // entire-load flag.
        if(parameterGroups == null || parameterGroups.isEmpty()) {
            return PrimaryKeyResultHolder.defaultMissedResult(cache.isEntireLoad());
        }
        
        // Builds key holders from the parameters and this index's columns, asks storage for the
        // primary keys they match, and wraps those keys with the entire-load flag.
        return PrimaryKeyResultHolder.defaultResult(
                valueCrudProcessor.getKeyByParameters(valueCrudProcessor.getKeyGenerator()
                        .generateFromParameterGroups(this.name, this.indexColumns, parameterGroups)), 
                cache.isEntireLoad());
    }

    @Override
    public CacheResultHolder<CacheDTO> doQuery(Collection<ParameterGroup> parameterGroups) throws CrudException
    {
        if(parameterGroups == null || parameterGroups.isEmpty()) {
            return CacheResultHolder.defaultMissedResult(cache.getCacheType(), cache.isEntireLoad());
        }
        logger.debug("DefaultKeyValueIndex.valueCrudProcessor:::" + this.valueCrudProcessor);
        logger.debug("DefaultKeyValueIndex.indexKeyGenerator:::" + this.valueCrudProcessor.getKeyGenerator());
        // Uses the same key holders as createPrimaryKeyResult, but storage returns the stored
        // objects directly instead of primary keys.
        List<CacheDTO> values = valueCrudProcessor.getValueByParameters(valueCrudProcessor.getKeyGenerator()
                .generateFromParameterGroups(this.name, this.indexColumns, parameterGroups));
        logger.debug("DefaultKeyValueIndex.values:::" + values);
        return CacheResultHolder.defaultResult(cache.getCacheType(), values, cache.isEntireLoad());
    }

    @Override
    public Map<String, CacheDTO> getAll() throws CrudException
    {
        return valueCrudProcessor.getAll();
    }

    @Override
    public List<IndexColumn> getIndexColumns()
    {
        return this.indexColumns;
    }

    @Override
    public void addIndexColumn(IndexColumn indexColumn)
    {
        indexColumns.add(indexColumn);
    }

    @Override
    public Map<String, CacheDTO> getExistsKeyValues(List<CacheDTO> values) throws CrudException
    {
        // Does one storage read per generated key and keeps only keys that already hold a value,
        // mapped to the stored object rather than the given one; for example, three values of
        // which one is stored give a map of size 1. Values that generate the same key appear once,
        // since a map cannot repeat a key.
        Map<String, CacheDTO> valueMap = valueCrudProcessor.getKeyGenerator().generatePrimaryKeyMap(this, values);
        Map<String, CacheDTO> existsValueMap = new HashMap<>();
        
        for (Map.Entry<String, CacheDTO> entry : valueMap.entrySet()) {
            
            CacheDTO existsValue = this.valueCrudProcessor.get(entry.getKey());
            if (existsValue != null) {
                existsValueMap.put(entry.getKey(), existsValue);
            }
            
        }
        
        return existsValueMap;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DefaultKeyValueIndex)) {
            return false;
        }
        DefaultKeyValueIndex<?> target = (DefaultKeyValueIndex<?>) obj;
        if (!(this.name.equals(target.getName()))) {
            return false;
        }
        if (!(this.indexColumns.equals(target.getIndexColumns()))) {
            return false;
        }
        // Reads the other index's cache field directly; the processor and the matcher are not part
        // of equality.
        if (!(ObjectUtils.nullSafeEquals(this.cache, target.cache))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash combines the cache's name and the index name; the index name must be non-null.
        result = prime * result + (cache == null ? 0 : cache.getName().hashCode());
        result = prime * result + getName().hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Written as a primaryKey element, unlike the index element of DefaultKeyPKIndex, with one
        // tab-indented line per column.
        buf.append("<primaryKey name='").append(this.name).append("'>\n");
        for (IndexColumn column: indexColumns) {
            buf.append("\t").append(column);
        }
        buf.append("</primaryKey>\n");
        return buf.toString();
    }
    
    
}
