/*
 * Maps the values of its columns to the primary keys of cached objects, with storage handed to a
 * KeyPKCrudProcessor. A query goes from parameter groups, through the processor's key generator,
 * to key holders and then to a primary-key result. add and remove turn a primary-key-to-object map
 * into index values and then into a key-to-set map for the processor. The processor must be set
 * through setIndexCrudProcessor before querying, adding, removing or clearing, because those
 * methods use it without a null check.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.parameter.DefaultParameterMatcher;
import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.parameter.ParameterMatchResult;
import com.jallavia.hollyhock.cache.parameter.ParameterMatcher;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyPKCrudProcessor;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.ObjectUtils;

public class DefaultKeyPKIndex<CacheDTO> implements KeyPKIndex<CacheDTO> {

    private static Logger logger = LoggerFactory.getLogger(DefaultKeyPKIndex.class);

    private String name;

    private CacheInstance<CacheDTO> cache;

    /**
     * Columns in the order they were added; getIndexColumns returns this live list, so callers can
     * change it.
     */
    protected final List<IndexColumn> indexColumns = new LinkedList<>();

    /**
     * parameterMatch hands this matcher the index's columns to decide whether the given parameter
     * groups fit this index.
     */
    private ParameterMatcher parameterMatcher = DefaultParameterMatcher.newInstance();

    private KeyPKCrudProcessor<CacheDTO> indexCrudProcessor;

    public static <CacheDTO> DefaultKeyPKIndex<CacheDTO> newInstance(String name,
                                                                     CacheInstance<CacheDTO> cache) {
        return new DefaultKeyPKIndex<CacheDTO>(name, cache);
    }

    protected DefaultKeyPKIndex(String name, CacheInstance<CacheDTO> cache) {
        this.cache = cache;
        this.name = name;
    }

    @Override
    public void setCache(CacheInstance<CacheDTO> cache) {
        this.cache = cache;
    }

    @Override
    public CacheInstance<CacheDTO> getCache() {
        return this.cache;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public List<IndexColumn> getIndexColumns() {
        return this.indexColumns;
    }

    @Override
    public void addIndexColumn(IndexColumn column) {
        indexColumns.add(column);
    }

    @Override
    public ParameterMatchResult parameterMatch(Map<String, ParameterGroup> groupMap) {
        return this.parameterMatcher.parameterMatch(indexColumns,groupMap);
    }

    @Override
    public PrimaryKeyResultHolder createPrimaryKeyResult(Collection<ParameterGroup> groups) throws CrudException {
        logger.debug("PrimaryKeyResultHolder.indexCrudProcessor:::" + this.indexCrudProcessor);
        logger.debug("PrimaryKeyResultHolder.indexColumns:::" + this.indexColumns);
        // Key holders are built from this index's name and columns, then resolved by the processor
        // into the primary keys they point to.
        return indexCrudProcessor.getPrimaryKeyResult(
                indexCrudProcessor.getKeyGenerator().generateFromParameterGroups(this.getName(), this.indexColumns,
                        groups));
    }

    @Override
    public void add(Map<String, CacheDTO> pkValueMap) throws CrudException {
        // Each entry pairs a primary key with its object; the converter reads the indexed column
        // values from the object so that the generator can map each index key to the set of
        // primary keys that carry it.
        List<IndexValue> indexValueList = IndexValueConvertor.convertToIndexValues(this, pkValueMap);

        Map<String, Set<String>> pkIndexMap =
                indexCrudProcessor.getKeyGenerator().generateKeyValueCollection(indexValueList);
        indexCrudProcessor.add(pkIndexMap);
    }

    @Override
    public void remove(Map<String, CacheDTO> pkValueMap) throws CrudException {
        // The message string is built before the logger sees it, so conversion and key generation
        // run here whether or not debug output is on, and they run again below.
        logger.debug("DefaultKeyPkIndex.param" + indexCrudProcessor.getKeyGenerator()
                .generateKeyValueCollection(IndexValueConvertor.convertToIndexValues(this, pkValueMap)));

        // The map passed here is built exactly as in add, from the same objects and columns.
        indexCrudProcessor.removePK(indexCrudProcessor.getKeyGenerator()
                .generateKeyValueCollection(IndexValueConvertor.convertToIndexValues(this, pkValueMap)));
    }

    @Override
    public void setParameterMatcher(ParameterMatcher parameterMatcher) {
        this.parameterMatcher = parameterMatcher;
    }

    @Override
    public void setIndexCrudProcessor(KeyPKCrudProcessor<CacheDTO> cacheIndexCrudProcessor) {
        this.indexCrudProcessor = cacheIndexCrudProcessor;
    }

    @Override
    public KeyPKCrudProcessor<CacheDTO> getIndexCrudProcessor() {
        return indexCrudProcessor;
    }

    @Override
    public void clear() throws CrudException {
        indexCrudProcessor.clear();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality covers the name, the columns in order and the cache; the processor and the
        // matcher are not compared.
        if (obj == null || !(obj instanceof DefaultKeyPKIndex)) {
            return false;
        }
        DefaultKeyPKIndex<?> target = (DefaultKeyPKIndex<?>) obj;
        if (!(this.name.equals(target.getName()))) {
            return false;
        }
        if (!(this.indexColumns.equals(target.getIndexColumns()))) {
            return false;
        }
        if (!(ObjectUtils.nullSafeEquals(this.cache, target.getCache()))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the cache's name rather than the cache itself, plus the index name, which
        // must be non-null.
        result = prime * result + (cache == null ? 0 : cache.getName().hashCode());
        result = prime * result + getName().hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each column's toString supplies its own line, so the result is one XML-like block with a
        // tab before each column.
        buf.append("<index name='").append(this.name).append("'>\n");
        for (IndexColumn column : indexColumns) {
            buf.append("\t").append(column);
        }
        buf.append("</index>\n");
        return buf.toString();
    }

}
