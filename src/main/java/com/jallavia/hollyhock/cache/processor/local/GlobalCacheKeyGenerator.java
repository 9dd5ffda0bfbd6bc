/*
 * Builds cache key names from an index name followed by one or more suffixes, and logs and throws
 * CacheUncheckedException when the index name or the suffix list is missing.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.structure.AbstractCacheKeyGenerator;

public class GlobalCacheKeyGenerator extends AbstractCacheKeyGenerator{

	@Override
	public String generateKeysName(String cacheName, String indexName, String... keysSuffix) {
		if(indexName==null||"".equals(indexName)) {
			logger.error("GlobalKeyGenerator indexName can't be null or \"\".");
			throw new CacheUncheckedException("GlobalKeyGenerator indexName can't be null or \"\".");
		}
		if(keysSuffix==null||keysSuffix.length==0) {
			logger.error("GlobalKeyGenerator keysSuffix can't be null or \"\".");
			throw new CacheUncheckedException("GlobalKeyGenerator keysSuffix can't be null or \"\".");
		}
		
		StringBuffer keyName = new StringBuffer();
		keyName.append(indexName);
		// Example: index name "idx" with suffixes "a" and "b" gives idx, separator, a, separator,
		// b. After a non-empty index name the length check is always true, so a separator comes
		// before every suffix.
		for(String keySuffix:keysSuffix) {
			if(keyName.length()>0) {
				keyName.append(indexKeySeparator);
			}
			keyName.append(keySuffix);
		}
		return keyName.toString();
	}

	@Override
	public boolean isGlobalKey() {
		return true;
	}

}
