/*
 * Contract shared by both index kinds: a named, ordered list of columns bound to a cache, query
 * building inherited from IndexQueryBuilder, and clearing of the index's stored data.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.EnhancedCache;
import com.jallavia.hollyhock.cache.processor.CrudException;

import java.util.List;

public interface Index<CacheDTO> extends IndexQueryBuilder {

    void setCache(CacheInstance<CacheDTO> cache);

    EnhancedCache<CacheDTO> getCache();

    String getName();

    List<IndexColumn> getIndexColumns();

    void addIndexColumn(IndexColumn indexColumn);

    void clear() throws CrudException;
}
