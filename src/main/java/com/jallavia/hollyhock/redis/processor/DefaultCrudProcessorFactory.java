/*
 * Creates Redis-backed CRUD processors for cache definitions. Each factory method looks up the
 * application's client, derives the cache key, and, when a change source is given, attaches a
 * publisher and starts a Notifyer thread subscribed to notices for that key. It then picks the
 * storage: an expiring key-value cache with NormalKeyGenerator when the cache is not loaded whole
 * and uses LRU eviction, otherwise one hash per key with StructureKeyGenerator. Started Notifyers
 * are tracked so destroy can stop them all.
 */
package com.jallavia.hollyhock.redis.processor;

import com.jallavia.hollyhock.cache.common.Constants;
import com.jallavia.hollyhock.cache.definition.CacheDefinition;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.processor.CrudKeyPKDataChangeSource;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactory;
import com.jallavia.hollyhock.cache.processor.KeyPKCrudProcessor;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.common.serializer.kryo.KryoSerializer;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisCache;
import com.jallavia.hollyhock.redis.client.JedisClient;
import com.jallavia.hollyhock.redis.impl.RedisHashCache;
import com.jallavia.hollyhock.redis.impl.RedisKeyValueCache;
import com.jallavia.hollyhock.redis.key.generator.NormalKeyGenerator;
import com.jallavia.hollyhock.redis.key.generator.StructureKeyGenerator;
import com.jallavia.hollyhock.redis.listener.KeyPKChangeListener;
import com.jallavia.hollyhock.redis.listener.KeyValueChangeListener;
import com.jallavia.hollyhock.redis.manager.ClientManager;
import com.jallavia.hollyhock.redis.processor.impl.RedisKeyPKCrudProcessor;
import com.jallavia.hollyhock.redis.processor.impl.RedisKeyValueCrudProcessor;
import com.jallavia.hollyhock.redis.pubsub.PubSubListener;
import com.jallavia.hollyhock.redis.pubsub.RedisPublisher;
import com.jallavia.hollyhock.redis.pubsub.RedisSubscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.DisposableBean;

/**
 * CrudProcessorFactory的缺省实现类
 * <p>
 * 
 *
 */
public class DefaultCrudProcessorFactory implements CrudProcessorFactory, DisposableBean{
	Logger logger = LoggerFactory.getLogger(DefaultCrudProcessorFactory.class);
	
	/**
	 * Kryo is the default; processors keep the serializer given at construction, while Notifyer
	 * listeners read this field each time they subscribe.
	 */
	private Serializer serializer=new KryoSerializer();

	private ClientManager clientManager;
	/**
	 * Set by each factory call and then handed to that call's processor, so the field only holds
	 * the generator chosen by the most recent call.
	 */
	private CacheKeyGenerator keyGenerator;
	// the subscribers of the change notices, stopped at destroy
	private final List<Notifyer> notifyers = new CopyOnWriteArrayList<Notifyer>();
	
	/**
	 * 设置序列化器
	 * <p>
	 * 
	 * @param serializer
	 *            序列化器
	 */
	public void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}

	/**
	 * 获取序列化器
	 * <p>
	 * 
	 * @return 序列化器
	 */
	public Serializer getSerializer() {
		return serializer;
	}	
	
	public ClientManager getClientManager() {
		return clientManager;
	}

	public void setClientManager(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	/**
	 * 获取主键-主键CrudProcessor
	 * <p>
	 * @see CrudProcessorFactory#getKeyPKCrudProcessor(CacheDefinitionImpl, IndexDefinition, CrudKeyPKDataChangeSource)
	 */
	@Override
	public <CacheDTO> KeyPKCrudProcessor<CacheDTO> getKeyPKCrudProcessor(
			CacheDefinitionImpl<CacheDTO> cacheDefinition,
			IndexDefinition indexDefinition,
			CrudKeyPKDataChangeSource<CacheDTO> source) {
		logger.debug("DefaultCrudProcessorFactory.getKeyPKCrudProcessor begin.");
	
		RedisCache redisCache = null;
		RedisPublisher publisher = null;
		
		// Throws RuntimeException for an unknown application before anything else is created.
		JedisClient client= clientManager.getClient(cacheDefinition.getApplicationInfo());
		
		// E.g. product line p, group g, application a, cache orders and index byId give
		// p:g:a:orders:byId.
		String cacheKey = generateIndexKey(cacheDefinition, indexDefinition.getName());
		// Without a change source the publisher stays null and no subscriber thread is started.
		if (source != null) {
			publisher = new RedisPublisher(client);
			// The overload is chosen by the static type of source, so this starts a Notifyer for
			// key-PK change notices.
			subscribeCache(source, cacheKey, client);
		}

		RedisKeyPKCrudProcessor<CacheDTO> keyPKCrudProcessor = new RedisKeyPKCrudProcessor<CacheDTO>(
			cacheDefinition,
			indexDefinition,
			publisher,
			serializer);
		keyPKCrudProcessor.setCacheName(cacheKey);
	
		// Expiring key-value storage is chosen only for a cache not loaded whole whose eviction
		// policy type equals the LRU constant; every other case, including no policy, uses a hash.
		if (!cacheDefinition.isEntireLoad() && cacheDefinition.getEvictionPolicy() != null && cacheDefinition.getEvictionPolicy().getPolicyType().equals(Constants.POLICY_TYPE_LRU)) {
			// Entries get the policy's expire time.
			redisCache = new RedisKeyValueCache(client,cacheDefinition.getEvictionPolicy().getExpireTime(),cacheKey);
			keyGenerator =  new NormalKeyGenerator();
		} else {
			redisCache = new RedisHashCache(client,cacheKey);
			keyGenerator =  new StructureKeyGenerator();
		}
	
		// Cache and generator are set after construction, so the processor is only complete once
		// both setters have run.
		keyPKCrudProcessor.setRedisCache(redisCache);
		keyPKCrudProcessor.setKeyGenerator(keyGenerator);
	
		logger.debug("DefaultCrudProcessorFactory.getKeyPKCrudProcessor end: "+keyPKCrudProcessor);
		return keyPKCrudProcessor;
	}

	/**
	 * 获取主键-非主键CrudProcessor
	 * <p>
	 * @see CrudProcessorFactory#getKeyValueCrudProcessor(CacheDefinitionImpl, IndexDefinition, CrudKeyValueDataChangeSource)
	 */
	@Override
	public <CacheDTO> KeyValueCrudProcessor<CacheDTO> getKeyValueCrudProcessor(
			CacheDefinitionImpl<CacheDTO> cacheDefinition,IndexDefinition indexDefinition,
			CrudKeyValueDataChangeSource<CacheDTO> source) {
		logger.debug("DefaultCrudProcessorFactory.getKeyValueCrudProcessor begin.");

		RedisCache redisCache = null;

		RedisPublisher publisher = null;
		
		JedisClient client= clientManager.getClient(cacheDefinition.getApplicationInfo());
		
		String cacheKey = generateIndexKey(cacheDefinition, indexDefinition.getName());
		if (source != null) {
			publisher = new RedisPublisher(client);
			subscribeCache(source, cacheKey, client);
		}

		// Same flow as getKeyPKCrudProcessor, except that the processor is not given the index
		// definition.
		RedisKeyValueCrudProcessor<CacheDTO> keyValueCrudProcessor = new RedisKeyValueCrudProcessor<CacheDTO>(
			cacheDefinition,
			serializer,
			publisher);
		keyValueCrudProcessor.setCacheName(cacheKey);
		
		if (!cacheDefinition.isEntireLoad() && cacheDefinition.getEvictionPolicy() != null && cacheDefinition.getEvictionPolicy().getPolicyType().equals(Constants.POLICY_TYPE_LRU)) {
			redisCache = new RedisKeyValueCache(client,cacheDefinition.getEvictionPolicy().getExpireTime(),cacheKey);
			keyGenerator = new NormalKeyGenerator();
		} else {
			redisCache = new RedisHashCache(client,cacheKey);
			keyGenerator = new StructureKeyGenerator();
		}

		keyValueCrudProcessor.setRedisCache(redisCache);
		keyValueCrudProcessor.setKeyGenerator(keyGenerator);

		logger.debug("DefaultCrudProcessorFactory.getKeyValueCrudProcessor end: "+keyValueCrudProcessor);
		return keyValueCrudProcessor;
	}
	
	/**
	 * 获取无索引key,value的CRUD Processor
	 * <p>
	 */
	@Override
	public <CacheDTO> KeyValueCrudProcessor<CacheDTO> getNullIndexKeyValueCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition,
			CrudKeyValueDataChangeSource<CacheDTO> source) {
		logger.debug("DefaultCrudProcessorFactory.getNullIndexKeyValueCrudProcessor begin.");

		RedisCache redisCache = null;

		RedisPublisher publisher = null;
		
		JedisClient client= clientManager.getClient(cacheDefinition.getApplicationInfo());
		
		// Without an index the key ends in the cache name alone, e.g. p:g:a:orders, so it never
		// carries an index suffix.
		String cacheKey = generateCacheKey(cacheDefinition, cacheDefinition.getName());
		if (source != null) {
			publisher = new RedisPublisher(client);
			// source is a key-value change source, so the key-value overload starts the
			// subscriber.
			subscribeCache(source, cacheKey, client);
		}

		RedisKeyValueCrudProcessor<CacheDTO> keyValueCrudProcessor = new RedisKeyValueCrudProcessor<CacheDTO>(
			cacheDefinition,
			serializer,
			publisher);
		keyValueCrudProcessor.setCacheName(cacheKey);
		
		if (!cacheDefinition.isEntireLoad() && cacheDefinition.getEvictionPolicy() != null && cacheDefinition.getEvictionPolicy().getPolicyType().equals(Constants.POLICY_TYPE_LRU)) {
			redisCache = new RedisKeyValueCache(client,cacheDefinition.getEvictionPolicy().getExpireTime(),cacheKey);
			keyGenerator = new NormalKeyGenerator();
		} else {
			redisCache = new RedisHashCache(client,cacheKey);
			keyGenerator = new StructureKeyGenerator();
		}

		keyValueCrudProcessor.setRedisCache(redisCache);
		keyValueCrudProcessor.setKeyGenerator(keyGenerator);

		logger.debug("DefaultCrudProcessorFactory.getKeyValueCrudProcessor end: "+keyValueCrudProcessor);
		return keyValueCrudProcessor;
	}

	/**
	 * Background thread owning one pattern subscription for one cache key; the subscribeCache
	 * overloads set exactly one of the two sources, and that choice picks the listener type.
	 */
	class Notifyer extends Thread{
		private volatile CrudKeyValueDataChangeSource<?> keyValueSource;
		private volatile CrudKeyPKDataChangeSource<?> keyPkSource;
		private volatile String cacheName;
		private JedisClient client;
		private volatile boolean running = true;
		/**
		 * volatile because run assigns it on this thread while shutdown reads it from another.
		 */
		private volatile PubSubListener listener;
		public Notifyer(CrudKeyPKDataChangeSource<?> keyPkSource,
				CrudKeyValueDataChangeSource<?> keyValueSource,
				String cacheName,
				JedisClient client){
			this.keyPkSource = keyPkSource;
			this.keyValueSource = keyValueSource;
			this.cacheName = cacheName;
			this.client = client;
		}
		
		@Override
		public void run() {
			// The loop subscribes again each time patternSubscribe returns, until shutdown clears
			// running.
			while(running){
			    Connection connection = client.getConnection();
				try{
    			    RedisSubscriber subscriber = new RedisSubscriber(client);
    			    if(keyPkSource==null){
    			        // The listener is assigned while the arguments are evaluated, before
    			        // subscribing starts, so shutdown can reach it; the pattern matches
    			        // channels beginning with the cache key, a comma and the key-value
    			        // processor's cacheType.
    			        subscriber.patternSubscribe(listener = new KeyValueChangeListener<>(keyValueSource, serializer),(cacheName+","+RedisKeyValueCrudProcessor.cacheType+"*").getBytes());
    			    }else{
                        // Same as above, with the key-PK listener and the key-PK processor's
                        // cacheType in the pattern.
                        subscriber.patternSubscribe(listener = new KeyPKChangeListener<>(keyPkSource, serializer),(cacheName+","+RedisKeyPKCrudProcessor.cacheType+"*").getBytes());
    			    }
				}finally {
				    client.returnConnection(connection);
                }
			}
		}
		
		public void shutdown(){
			// Clearing the flag first means that once punsubscribe makes patternSubscribe return,
			// the loop ends instead of subscribing again.
			running = false;
			// The volatile is read once so the null check and the unsubscribe act on the same
			// listener.
			PubSubListener subscribed = listener;
			if (subscribed != null && subscribed.isSubscribed()) {
				subscribed.punsubscribe();
			}
		}
	}
	
	private <CacheDTO> void subscribeCache(
			CrudKeyValueDataChangeSource<CacheDTO> source,
			String cacheName,
			JedisClient util) {
		Notifyer notifyer = new Notifyer(null,source,cacheName,util);
		// Added before start so destroy can always reach a thread that is running.
		notifyers.add(notifyer);
		notifyer.start();
	}
	
	private <CacheDTO> void subscribeCache(
			CrudKeyPKDataChangeSource<CacheDTO> source, String cacheName,
			JedisClient util) {
		Notifyer notifyer = new Notifyer(source,null,cacheName,util);
		notifyers.add(notifyer);
		notifyer.start();
	}

	@Override
	public void destroy() {
		// Threads are signalled but not joined, so some may still be finishing when destroy
		// returns.
		for (Notifyer notifyer : notifyers) {
			notifyer.shutdown();
		}
		notifyers.clear();
	}
	
	/**
	 * 应用下缓存的索引的键: 既是索引在Redis中的键, 也是其变更通知的频道(处理器的cacheName与订阅者相同)
	 */
	private String generateIndexKey(CacheDefinition definition, String indexName){
		return generateCacheKey(definition, definition.getName() + ":" + indexName);
	}

	private String generateCacheKey(CacheDefinition definition,String name){
		StringBuffer buf = new StringBuffer("");
		// Joins product line, group, application and name with colons, e.g. p, g, a and
		// orders:byId give p:g:a:orders:byId.
		buf.append(definition.getApplicationInfo().getProductLine()).append(":")
		.append(definition.getApplicationInfo().getApplicationGroup()).append(":")
		.append(definition.getApplicationInfo().getApplication()).append(":")
	    .append(name);
		return buf.toString();
	}
}
