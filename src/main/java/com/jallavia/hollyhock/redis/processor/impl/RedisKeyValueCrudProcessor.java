/*
 * Stores DTO values in Redis under string keys and publishes a message after each write, removal
 * or clear. A cache whose type is String stores values as raw UTF-8 bytes; every other type goes
 * through the Serializer. Both removal methods read the current values before deleting, so the
 * remove message carries the old values. Index lookups take two forms: getValueByParameters builds
 * cache keys with the key generator and fetches the values, while getKeyByParameters reads the
 * stored entries under the index keys themselves. redisCache and keyGenerator are only set through
 * setters, so both must be set before use.
 */
package com.jallavia.hollyhock.redis.processor.impl;

import com.jallavia.hollyhock.cache.common.Constants;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;
import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.common.string.StringUtil;
import com.jallavia.hollyhock.redis.RedisCache;
import com.jallavia.hollyhock.redis.pubsub.RedisPublisher;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.ObjectUtils;

public class RedisKeyValueCrudProcessor<CacheDTO> implements KeyValueCrudProcessor<CacheDTO> {

	/**
	 * Forms the publish channel together with the cache name and an action word: "change",
	 * "remove" or "clear".
	 */
	public static String cacheType= "key-value";
	private Logger logger = LoggerFactory.getLogger(RedisKeyValueCrudProcessor.class);
	private RedisCache redisCache;
	private String cacheName;
	private Class<CacheDTO> type;
	private CacheKeyGenerator keyGenerator;
	private Serializer serializer;
	private CacheDefinitionImpl<CacheDTO> cacheDefinition;

	private RedisPublisher publisher;

	/**
	 * @param cacheDefinition
	 * @param serializer
	 * @param publisher
	 */
	public RedisKeyValueCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition, Serializer serializer, 
			RedisPublisher publisher) {
		// redisCache and keyGenerator are not set here; getValueByParameters fails until
		// setKeyGenerator has been called.
		this.cacheName = cacheDefinition.getName();
		this.type = cacheDefinition.getCacheType();
		this.serializer = serializer;
		this.cacheDefinition = cacheDefinition;
		this.publisher = publisher;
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
	 * get cache description;
	 * @return
	 */
	public CacheDefinitionImpl<CacheDTO> getCacheDefinition() {
		return cacheDefinition;
	}

  /**
   * set cache description;
   * @param cacheDefinition
   */
	public void setCacheDefinition(CacheDefinitionImpl<CacheDTO> cacheDefinition) {
		this.cacheDefinition = cacheDefinition;
	}
  

	/**
	 * to set RedisPublish instance;
	 * @param publisher
	 */
	public void setPublisher(RedisPublisher publisher) {
		this.publisher = publisher;
	}

	/**
	 * get cache name ;
	 * @return : the name of this cache;
	 */
	@Override
	public String getName() {
		return this.cacheName;
	}

	/**
	 * get cache bean class ;
	 * @return : the type of cache bean ;
	 */
	@Override
	public Class<CacheDTO> getType() {
		return this.type;
	}

	/**
	 * Reads each key's current value first, one get per key, so the remove message maps every key
	 * to its old value. A key that has no value maps to null. All keys are then deleted in one
	 * batch call.
	 */
	@Override
	public void remove(Collection<String> keys) throws CrudException {
		if(keys == null || keys.isEmpty()) {
		  return;
		}
		
		// Copied to a list so values can be fetched by index in the same order that toArray uses
		// below.
		List<String> keyList = new LinkedList<>(keys);
		
		Map<String, CacheDTO> valueMap = new HashMap<>();
		for (int i = 0; i < keys.size(); i++) {
		  // each key with its own value, null where it has none
		  valueMap.put(keyList.get(i), get(keyList.get(i))); 
		}
		byte[][] byteKeys = new byte[keys.size()][];
		String[] strKeys = new String[keys.size()];
		try {
		  // Fills the pre-sized array in the collection's iteration order before the keys are
		  // converted to bytes.
		  keys.toArray(strKeys);
		  byteKeys = StringUtil.toByte(strKeys);
		  redisCache.remove(byteKeys);
		  publish(StringUtil.concatString(",", cacheName, cacheType, "remove").getBytes("UTF-8"), 
              serializer.serialize(valueMap));
		} catch (Exception e) {
		  logger.error("remove key values error: " + e);
		  throw new CrudException("remove key values error: " + e);
		} 
	}

	/**
	 * The value is fetched before the delete so the remove message can carry it; any failure,
	 * including a null key, is rethrown as CrudException.
	 */
	@Override
	public void remove(String key) throws CrudException {
		try {
		  CacheDTO value = get(key);
		  Map<String, CacheDTO> valueMap = new HashMap<>();
        valueMap.put(key, value);
        redisCache.remove(key.getBytes("UTF-8"));
        
		  publish(StringUtil.concatString(",", cacheName, cacheType, "remove").getBytes("UTF-8"), 
		              serializer.serialize(valueMap));
		} catch (Exception e) {
			logger.error("remove key value error: " + e);
			throw new CrudException("remove key value error: " + e);
		}
		
	}

	/**
	 * Clears the whole cache, then publishes a fixed text payload on the "clear" channel instead
	 * of serialized data.
	 */
	@Override
	public void clear() throws CrudException {
		try {
		  redisCache.clear();
		  publish(StringUtil.concatString(",", cacheName, cacheType, "clear").getBytes("UTF-8"), 
		              "clear cache.".getBytes("UTF-8"));
		} catch (Exception e) {
			logger.error("clear cache error: " + e);
			throw new CrudException("clear cache error: " + e);
		}
	}

	@Override
	public CacheKeyGenerator getKeyGenerator() {
		return keyGenerator;
	}

	/**
	 * For String caches, the raw bytes become the value, and a missing key gives null. Every other
	 * type is handed to the serializer, even when nothing is stored.
	 */
	@Override
	public CacheDTO get(String key) throws CrudException {
		try {
			byte[] value = redisCache.get(key.getBytes("UTF-8"));
			
			if (ObjectUtils.nullSafeEquals(type, String.class)) {
			    
				return value == null ? null : (CacheDTO) new String(value);
			} else {
				return  serializer.deserialize(value);
			}

		} catch (Exception e) {
			logger.error("get cache error: " + e);
			throw new CrudException("get cache error: " + e);
		}
		
	}

	/**
	 * Returns null for null or empty input, or when the cache returns no list. Missing and empty
	 * values are dropped, so the result can be shorter than the key list and need not line up with
	 * it by position.
	 */
	@Override
	public List<CacheDTO> get(List<String> keys) throws CrudException {

		if(keys == null || keys.size() == 0) {
			return null;
		}

		List<CacheDTO> result = new LinkedList<CacheDTO>();
		
		String[] strKeys = new String[keys.size()];
		byte[][] byteKeys = new byte[keys.size()][];
		keys.toArray(strKeys);
		byteKeys = StringUtil.toByte(strKeys);
		
		List<byte[]> values = null;
		logger.debug("this.redisCache:::" + this.redisCache);

		try {
			values = redisCache.get(byteKeys);
		} catch (Exception e) {
			logger.error("get value error: " + e);
			throw new CrudException("get value error: " + e);
		} 
		
		if (values == null || values.size() == 0) {
			return null;
		}

		if (ObjectUtils.nullSafeEquals(type, String.class)) {
			for(byte[] value : values) {
				if(value != null && value.length > 0) {
					result.add((CacheDTO) new String(value));
				} 
			}
		} else {
			for(byte[] value : values) {
				if(value != null && value.length > 0) {
					result.add( serializer.deserialize(value));
				} 
			}
		}


		return result;
	}

	@Override
	public List<CacheDTO> getValueByParameters(List<IndexKeyHolder> indexKeyHolderList) throws CrudException {
		if(indexKeyHolderList == null || indexKeyHolderList.isEmpty()) {
			return null;
		}
		List<String> keyList = new LinkedList<>();
		for (IndexKeyHolder holder : indexKeyHolderList) {
		    // Each cache key is built from an empty prefix, the holder's index name and the
		    // holder's key; the debug line below builds the same key a second time.
		    keyList.add(keyGenerator.generateKeysName("", holder.getIndexName(), holder.getKey()));
		    logger.debug("holder:::" + holder);
		    logger.debug("holder.getIndexName():::" + holder.getIndexName());
		    logger.debug("holder.getKey:::" + holder.getKey());
		    logger.debug("index key::::" + keyGenerator.generateKeysName("", holder.getIndexName(), holder.getKey()));
		}
		
		return get(keyList);
	}

	/**
	 * Only EQUAL_TO lookups are supported; every other listed operation throws. For EQUAL_TO, each
	 * stored value is split on ":" and only the last part is kept. For example, a stored value of
	 * "user:42" contributes "42". An operation that matches no case adds nothing and raises no
	 * error.
	 */
	@Override
	public List<String> getKeyByParameters(List<IndexKeyHolder> indexKeyHolderList) throws CrudException {
		logger.debug("RedisKeyvalueCrudProcessor.getKeyByParameters param: " + indexKeyHolderList);
		if(indexKeyHolderList == null || indexKeyHolderList.isEmpty()) {
			return null;
		}
		List<String> keys = new LinkedList<String>();
		
		for (IndexKeyHolder indexKeyHolder : indexKeyHolderList) {
			switch (indexKeyHolder.getOperation()) {

			case Parameter.EQUAL_TO:
				try {
					byte[][] byteKey = new byte[1][];
					byteKey[0] = indexKeyHolder.getKey().getBytes("UTF-8");
					List<byte[]> keyResult = redisCache.get(byteKey);

					for (byte[] keyBytes : keyResult) {
						String[] strs = (new String(keyBytes)).split(":");
					    keys.add(strs[strs.length - 1]);
					}
				} catch (Exception e) {
					logger.error("get hash field error: " + e);
					throw new CrudException("get hash field error: " + e);
				}

				break;
			case Parameter.GREATER_THAN:
				logger.error("Not support operation "+ "【>】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【>】" + "temporarily.");
			case Parameter.GREATER_THAN_OR_EQUAL_TO:
				logger.error("Not support operation "+ "【>=】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【>=】" + "temporarily.");
			case Parameter.LESS_THAN:
				logger.error("Not support operation "+ "【<】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【<】" + "temporarily.");
			case Parameter.LESS_THAN_OR_EQUAL_TO:
				logger.error("Not support operation "+ "【<=】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【<=】" + "temporarily.");
			case Parameter.IN:
				logger.error("Not support operation "+ "【in】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【in】" + "temporarily.");
			case Parameter.NOT_IN:
				logger.error("Not support operation "+ "【not in】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【not in】" + "temporarily.");
			case Parameter.IN_SEPARATOR:
				logger.error("Not support operation "+ "【in(...)】" + "temporarily.");
				throw new CrudException("Not support operation "+ "【in(...)】" + "temporarily.");
			}
		}
		
		return keys;
	}



	/**
	 * Empty input throws here, unlike the removal methods, which simply return. For String caches
	 * each value is cast to String, so a value of another type fails with a cast error. All
	 * entries are written in one batch, followed by a single change message that carries the input
	 * map.
	 */
	@Override
	public void putAndSerialize(Map<String, CacheDTO> valueMap) throws CrudException {
		
		if (valueMap == null || valueMap.isEmpty()) {
			throw new CrudException("parameter valueMap can't be null or empty.");
		}

		Map<byte[], byte[]> values = new HashMap<byte[], byte[]>();
		try {
			if (ObjectUtils.nullSafeEquals(type, String.class)) {
			    
				for (Map.Entry<String, CacheDTO> entry : valueMap.entrySet()){
					values.put(entry.getKey().getBytes("UTF-8"), ((String)entry.getValue()).getBytes("UTF-8"));
				}
				
			} else {
				for (Map.Entry<String, CacheDTO> entry : valueMap.entrySet()){
					values.put(entry.getKey().getBytes("UTF-8"), serializer.serialize(entry.getValue()));
				}	
			}
			
			redisCache.put(values);
			publish(StringUtil.concatString(",", cacheName, cacheType, "change").getBytes("UTF-8"),
								serializer.serialize(valueMap));
			
		} catch (UnsupportedEncodingException e) {
			logger.error("get bytes error: " + e);
			throw new CrudException("get bytes error: " + e);
		}

	}

	/**
	 * Encodes the value the same way as the batch overload, writes it, and then publishes a
	 * one-entry change message. Any exception is wrapped as CrudException.
	 */
	@Override
	public void putAndSerialize(String key, CacheDTO value) throws CrudException {

		byte[] byteValue;
		try {
			if (ObjectUtils.nullSafeEquals(type, String.class)) {
				byteValue = ((String)value).getBytes("UTF-8");
			} else {
			    byteValue = serializer.serialize(value);
			}

			redisCache.put(key.getBytes("UTF-8"), byteValue);
	    
			Map<String, CacheDTO> valueMap = new HashMap<>();
			valueMap.put(key, value);
			publish(StringUtil.concatString(",", cacheName, cacheType, "change").getBytes("UTF-8"),
	                serializer.serialize(valueMap));

		} catch (Exception e) {
			logger.error("put cache value error: " + e);
			throw new CrudException("put cache value error: " + e);
		}
		
	}

	/**
	 * to get all data in cache. notice:if cache load partly,this method will lead to consistency problem.
	 * @return entire data.
	 */
	@Override
	public Map<String, CacheDTO> getAll() throws CrudException {
		logger.debug("RedisKeyvalueCrudProcessor.getAll().");
		
		// Refuses the call when the cache is not entirely loaded and its eviction policy is LRU.
		// In that case Redis may hold only part of the data, so the returned map could be
		// incomplete.
		if(!cacheDefinition.isEntireLoad() && cacheDefinition.getEvictionPolicy().getPolicyType().equals(Constants.POLICY_TYPE_LRU)) {
			logger.error("when entire loaded and enabled lru eviction policy, can not get all cache.");
    		throw new CrudException("when entire loaded and enabled lru eviction policy, can not get all cache.");
    	}
    	
		Map<byte[], byte[]> values = redisCache.getAll();
		if (values == null || values.isEmpty()) {
			return null;
		}
		
		Map<String, CacheDTO> result = new HashMap<String, CacheDTO>();
		if (ObjectUtils.nullSafeEquals(type, String.class)) {
		    
			for (Map.Entry<byte[], byte[]> entry : values.entrySet()) {
			    // Unlike the key-PK processor's getAll, keys with empty values are kept here and
			    // mapped to null.
			    if (entry.getValue() == null || entry.getValue().length == 0) {
                    result.put(new String(entry.getKey()), null);
                    continue;
                }
			    
			    result.put(new String(entry.getKey()), (CacheDTO) new String(entry.getValue()));
			}
		} else {

			for (Map.Entry<byte[], byte[]> entry : values.entrySet()) {
			    if (entry.getValue() == null || entry.getValue().length == 0) {
			        result.put(new String(entry.getKey()), null);
				    continue;
				}
			    
			    result.put(new String(entry.getKey()), serializer.deserialize(entry.getValue()));
			}
		}

		return result;
	}
	
	/**
	 * to get keys exist in cache from input key collection.
	 * @param keys: collection of full key, actually,it is keyPre + key.
	 * @return
	 * @throws CrudException
	 */
	@Override
	public Set<String> getExistsKeys(Collection<String> keys) throws CrudException {
		// Makes one exists call per key and returns only the keys found. Null or empty input
		// yields null, not an empty set.
		logger.debug("RedisKeyvalueCrudProcessor.getExistsKeys param: " + keys);
		if (keys == null || keys.isEmpty()) {
			return null;
		}
		
	    Set<String> set = new HashSet<>();
	    
	    try {
		  for (String key:keys) {
			if (redisCache.exist(key.getBytes("UTF-8"))){
				set.add(key);
			}  
		  }
		  
		  return set;
	    } catch (UnsupportedEncodingException e) {
  		  throw new CrudException("get bytes error:", e);
  		}
	}
	
  /**
	   * to publish message to redis..
	   * @param channel
	 	 * @param message
	   */
  protected void publish(byte[] channel, byte[] message) {
	logger.debug("begin publish message.....");
    // Without a publisher, writes and removals still happen, but no message is sent; only the
    // debug lines are logged.
    if (publisher != null) {
    	logger.debug("publish key:::" + new String(channel));
    	publisher.publish(channel, message);
    }
    logger.debug("end publish message.....");
  }

}
