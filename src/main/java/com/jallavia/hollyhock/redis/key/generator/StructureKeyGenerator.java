/*
 * Builds a cache key from the suffixes alone, joined with the base class's indexKeySeparator,
 * ignoring both cacheName and indexName, and reports its keys as not global. A null or empty
 * suffix array is logged and rejected.
 */
package com.jallavia.hollyhock.redis.key.generator;

import com.jallavia.hollyhock.cache.structure.AbstractCacheKeyGenerator;
import com.jallavia.hollyhock.redis.processor.CrudProcessorException;

/**
 * 缓存结构使用的键生成器。
 *
 */
public class StructureKeyGenerator extends AbstractCacheKeyGenerator {

    /**
     * （非 Javadoc）
     *
     * @see com.jallavia.hollyhock.cache.structure.AbstractCacheKeyGenerator#generateKeysName(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public String generateKeysName(String cacheName, String indexName, String... keysSuffix) {
        if (keysSuffix == null || keysSuffix.length == 0) {
            logger.error("StructureKeyGenerator keysSuffix can't be null or \"\".");
            throw new CrudProcessorException("StructureKeyGenerator keysSuffix can't be null or \"\".");
        }
        StringBuffer keyName = new StringBuffer();

        for (String keySuffix : keysSuffix) {
            // Skips the separator before the first suffix, so with ":" the suffixes "a" and "b"
            // give "a:b"; a leading empty suffix leaves the buffer empty, so "" and "b" give just
            // "b".
            if (keyName.length() > 0) {
                keyName.append(indexKeySeparator);
            }
            keyName.append(keySuffix);
        }
        return keyName.toString();
    }

    /**
     * （非 Javadoc）
     *
     * @see com.jallavia.hollyhock.cache.structure.AbstractCacheKeyGenerator#isGlobalKey()
     */
    @Override
    public boolean isGlobalKey() {

        return false;
    }

}
