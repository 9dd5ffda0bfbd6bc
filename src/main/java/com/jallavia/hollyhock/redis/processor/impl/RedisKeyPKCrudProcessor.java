/*
 * Keeps, in a Redis-backed cache, a mapping from string keys to serialized sets of primary-key
 * strings, and announces each change through an optional publisher. add merges incoming sets into
 * the stored ones and writes every touched key in one batch. removePK subtracts sets and deletes a
 * key once its set is empty. getPrimaryKeyResult reads the sets stored under index keys and joins
 * them into one result. The constructor does not set redisCache, so setRedisCache must run before
 * any method that reads or writes the cache.
 */
package com.jallavia.hollyhock.redis.processor.impl;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyPKCrudProcessor;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;
import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;
import com.jallavia.hollyhock.cache.structure.PrimaryKeyResultHolder;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.common.string.StringUtil;
import com.jallavia.hollyhock.redis.RedisCache;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.pubsub.RedisPublisher;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedisKeyPKCrudProcessor<CacheDTO> implements KeyPKCrudProcessor<CacheDTO> {

	/**
	 * Combined with the cache name and an action word ("change" or "remove") to form the channel
	 * that messages are published on.
	 */
	public static String cacheType= "key-pk";
	private static Logger logger = LoggerFactory.getLogger(RedisKeyPKCrudProcessor.class);
	private RedisCache redisCache;
	private String cacheName;
	private Class<CacheDTO> type;
	private CacheKeyGenerator keyGenerator;
	private CacheDefinitionImpl<CacheDTO> cacheDefinition;
        private RedisPublisher publisher;
	private Serializer serializer;
	
	/**
	 * @param cacheDefinition
	 * @param indexDefinition
	 * @param publisher
	 * @param serializer
	 */
        public RedisKeyPKCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition, IndexDefinition indexDefinition,
                         RedisPublisher publisher, Serializer serializer) {
	    // Only the name, type, definition, publisher and serializer are taken here; redisCache and
	    // keyGenerator stay null until their setters are called.
	    this.cacheName = cacheDefinition.getName();
	    this.type = cacheDefinition.getCacheType();
	    this.cacheDefinition = cacheDefinition;
	    this.publisher = publisher;
	    this.serializer = serializer;
	}

	/**
	 * get RedisCache instance
	 * @return : RedisCache
	 */
	public RedisCache getRedisCache() {
		return redisCache;
	}
	
	/**
	 * set RedisCache instance
	 * @param redisCache
	 */
	public void setRedisCache(RedisCache redisCache) {
		this.redisCache = redisCache;
	}

	/**
	 * get name of RedisCache;
	 * @return : cacheName
	 */
	public String getCacheName() {
		return this.cacheName;
	}

	/**
	 * set name of RedisCache;
	 * @param cacheName : cacheName
	 */
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	/**
	 * set type of cache.
	 * @param type : type of cache
	 */
	public void setType(Class<CacheDTO> type) {
		this.type = type;
	}

	/**
	 * set CacheKeyGenerator;
	 * @param keyGenerator
	 */
	public void setKeyGenerator(CacheKeyGenerator keyGenerator) {
		this.keyGenerator = keyGenerator;
	}

  /**
   * get RedisPublish instance
   * @return : RedisPublish
   */
  public RedisPublisher getPublisher() {
  	return publisher;
  }

  /**
   * set RedisPublish instance
   * @param publisher : RedisPublish
   */
  public void setPublisher(RedisPublisher publisher) {
  	this.publisher = publisher;
  }
  /**
	 * to get cache name ;
	 * @return : the name of this cache;
	 */
	@Override
	public String getName() {
		return this.cacheName;
	}

	/**
	 * to get cache type ;
	 * @return : the type of this cache;
	 */
	@Override
	public Class<CacheDTO> getType() {
		return this.type;
	}

	/**
	 * to clear cache data ;
	 * @throws CrudException
	 */
	@Override
	public void clear() throws CrudException {
              redisCache.clear();
	}

	/**
	 * to get CacheKeyGenerator from key Processor;
	 * @return : CacheKeyGenerator
	 */
	@Override
	public CacheKeyGenerator getKeyGenerator() {
		return this.keyGenerator;
	}

  /**
   * to get hashField for the keys in index cache.
   * @param indexKeyHolderList: list of IndexKeyHolder
   * @return : PrimaryKeyResultHolder
   * @throws CrudException
   */
	@Override
  public PrimaryKeyResultHolder getPrimaryKeyResult(List<IndexKeyHolder> indexKeyHolderList) throws CrudException{
    // A list rather than a set, so a primary key stored under two index keys appears twice in the
    // result.
    List<String> keys = new LinkedList<String>();

    // Null or empty input yields null, not an empty result holder.
    if (indexKeyHolderList == null || indexKeyHolderList.isEmpty()) {
      return null;
    }

    for (IndexKeyHolder indexKeyHolder : indexKeyHolderList) {
      try {
        // The cache's batch get takes an array of keys and returns a list, so each index key is
        // wrapped in a one-element array.
        byte[][] byteKey = new byte[1][];
        try {
          byteKey[0] = indexKeyHolder.getKey().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          throw new CrudException("get byte error:", e);
        }
        List<byte[]> keyResults = redisCache.get(byteKey);
        for (byte[] keyResult : keyResults) {
        	// Missing or empty values are skipped; each non-empty value is expected to deserialize
        	// to a Set of primary-key strings.
        	if(keyResult != null && keyResult.length > 0) {
        	    Set<String> keySet = serializer.deserialize(keyResult);
                	keys.addAll(keySet);
        	}
        }

      } catch (RedisException e) {
        logger.error("get key by parameters error :" + e);
        // The first failing lookup aborts the whole call, and keys gathered from earlier holders
        // are discarded.
        throw new CrudException("get key by parameters error: " + e);
      }
    }

    // The result also carries the definition's entire-load flag along with the collected keys.
    return PrimaryKeyResultHolder.defaultResult(keys, cacheDefinition.isEntireLoad());
  }


	/**
   * to add keyPKs to cache.
   * @param keyPKs: Map<String, Set<String>>
   * @throws CrudException
   */
	@Override
  public void add(Map<String, Set<String>> keyPKs) throws CrudException {
    if (keyPKs == null || keyPKs.isEmpty()) {
      return;
    }

    Map<byte[], byte[]> byteMap = new HashMap<>();
		Set<String> pkSet = null;
		try {
			for (Map.Entry<String, Set<String>> entry : keyPKs.entrySet()) {
			  
			  // Entries with a null or empty set are neither read nor written, but they still
			  // appear in the published message, because the whole input map is serialized.
			  if(entry.getValue() == null || entry.getValue().isEmpty()) {
			      continue;
			  }
        
				// Read-modify-write: if the stored set is {a} and the incoming set is {b}, the
				// batch below writes {a, b} under the same key.
				byte[] pkBytes = redisCache.get(entry.getKey().getBytes("UTF-8"));// Set<String>
				pkSet = serializer.deserialize(pkBytes);
				
				if (pkSet == null) {
					pkSet = new HashSet<String>();
				}
				
				pkSet.addAll(entry.getValue());
	
				byteMap.put(entry.getKey().getBytes("UTF-8"), serializer.serialize(pkSet));
			}
			
			// All merged sets are written in one batch, and only after that is the change message
			// sent. The message carries the incoming map, not the merged sets.
			redisCache.put(byteMap);
      publish(StringUtil.concatString(",", cacheName, cacheType, "change").getBytes("UTF-8"), serializer.serialize(keyPKs));
		} catch (UnsupportedEncodingException e) {
			throw new CrudException("get bytes error:", e);
		}
  }
	/**
	   * to remove keyPKs in cache.
	   * @param keyPKs: Map<String, Set<String>>
	   * @throws CrudException
	   */
	@Override
  public void removePK(Map<String, Set<String>> keyPKs) throws CrudException{

    if (keyPKs == null || keyPKs.isEmpty()) {
      return;
    }
    
    Set<String> pkSet = null;
    try {
      for (Map.Entry<String, Set<String>> entry : keyPKs.entrySet()) {
        // Null or empty sets are skipped, as in add.
        if(entry.getValue() == null || entry.getValue().isEmpty()) {
          continue;
        }
          
        byte[] pkBytes = redisCache.get(entry.getKey().getBytes("UTF-8"));// Set<String>
        pkSet = serializer.deserialize(pkBytes);
        // When nothing is stored under the key, the key is removed anyway.
        if (pkSet == null) {
        	redisCache.remove(entry.getKey().getBytes("UTF-8"));
        } else {
      	// If the stored set is {a, b} and the set to remove is {b}, {a} is written back; removing
      	// {a, b} instead empties the set, and the key is deleted.
      	pkSet.removeAll(entry.getValue());
      	if (pkSet.isEmpty()) {//remove cache if has no primary key;
          redisCache.remove(entry.getKey().getBytes("UTF-8"));
      	} else {
          redisCache.put(entry.getKey().getBytes("UTF-8"), serializer.serialize(pkSet));
      	}
        }
        
        // This sits inside the loop, so the whole input map is published once for each entry that
        // has a non-empty set.
        publish(StringUtil.concatString(",", cacheName, cacheType, "remove").getBytes("UTF-8"),
                serializer.serialize(keyPKs));
      }
    } catch (UnsupportedEncodingException e) {
      throw new CrudException("get bytes error:", e);
    }
  }

	/**
	 * @return : Map<String, Set<String>>
	 * @throws CrudException
	 */
	@Override
	public Map<String, Set<String>> getAll() throws CrudException {

		// Returns null when the cache holds nothing. Keys are decoded as UTF-8, and entries with
		// empty values are left out.
		Map<byte[], byte[]> byteValue = redisCache.getAll();
		Map<String, Set<String>> valueMap = new HashMap<>();
		if (byteValue == null || byteValue.isEmpty()) {
			return null;
		} else {
			for (Map.Entry<byte[], byte[]> entry : byteValue.entrySet()) {
			  if(entry.getValue() == null || entry.getValue().length == 0) {
	          continue;
	        }
			    
					valueMap.put(new String(entry.getKey(), StandardCharsets.UTF_8), serializer.deserialize(entry.getValue()));// Set<String>
			}
		}
		return valueMap;
	}
	
	/**
	   * to publish message to redis..
	   * @param channel
	 	 * @param message
	   */
  protected void publish(byte[] channel, byte[] message) {
    // With no publisher set, changes are applied without any notification.
    if (publisher != null) {
    	publisher.publish(channel, message);
    }
  }
}
