/*
 * Builds a cache key by joining indexName and each suffix with the base class's indexKeySeparator,
 * ignoring cacheName. A null or empty indexName, or a missing suffix array, is logged and rejected
 * with CrudProcessorException, and every key it makes is reported as global.
 */
package com.jallavia.hollyhock.redis.key.generator;

import com.jallavia.hollyhock.cache.structure.AbstractCacheKeyGenerator;
import com.jallavia.hollyhock.redis.processor.CrudProcessorException;

/**
 * 普通键生成器
 *
 */
public class NormalKeyGenerator extends AbstractCacheKeyGenerator {
    /**
     * （非 Javadoc）
     *
     * @see com.jallavia.hollyhock.cache.structure.AbstractCacheKeyGenerator#generateKeysName(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public String generateKeysName(String cacheName, String indexName, String... keysSuffix) {
        //以index字符串为前面
        if (indexName == null || indexName.equals("")) {
            logger.error("NormalKeyGenerator indexName can't be null or \"\".");
            throw new CrudProcessorException("NormalKeyGenerator indexName can't be null or \"\".");
        }
        //检查keySuffix
        if (keysSuffix == null || keysSuffix.length == 0) {
            logger.error("NormalKeyGenerator keysSuffix can't be null or \"\".");
            throw new CrudProcessorException("NormalKeyGenerator keysSuffix can't be null or \"\".");
        }
        StringBuffer keyName = new StringBuffer();
        keyName.append(indexName);
        for (String keySuffix : keysSuffix) {
            // indexName is non-empty at this point, so this test always passes and each suffix
            // gets a separator; with separator ":", index "user" and suffixes "7" and "name" give
            // "user:7:name".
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

        return true;
    }

}
