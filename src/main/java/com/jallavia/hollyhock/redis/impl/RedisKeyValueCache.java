/*
 * Stores each entry as its own Redis string key, named by the cache name, a colon and the caller's
 * key, so several caches can share one database. Writes use plain SET when expireTime is zero and
 * SETEX with that many seconds otherwise. The batch put, get and remove loop over the single-key
 * methods, each of which borrows and returns its own connection. A batch is therefore not atomic,
 * and a failure part way leaves earlier entries applied. Because entries are not grouped under one
 * key, clear leaves stored keys in place and getAll throws.
 */
package com.jallavia.hollyhock.redis.impl;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.AbstractRedisCache;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.client.JedisClient;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//key-value 默认永久存储
public class RedisKeyValueCache extends AbstractRedisCache {

    private static Logger logger = LoggerFactory.getLogger(RedisKeyValueCache.class);

    //超时时间 单位秒
    private long expireTime = 0l;

    private String REDIS_KEY_VALUE_TYPE = "key:value";

    //键的前缀, 区分同一数据库中的不同缓存
    private byte[] keyPrefix;

    /**
     * A cacheName of user gives the prefix bytes user: and the name is encoded with the platform
     * default charset.
     */
    public RedisKeyValueCache(JedisClient client, long expireTime, String cacheName) {
        super(client);
        this.expireTime = expireTime;
        this.keyPrefix = (cacheName + ":").getBytes();
    }

    /**
     * copyOf pads the prefix with zeros to the full length, and arraycopy then overwrites that
     * tail: prefix user: (5 bytes) plus key 42 (2 bytes) gives the 7-byte key user:42.
     */
    private byte[] redisKey(byte[] key) {
        byte[] redisKey = Arrays.copyOf(keyPrefix, keyPrefix.length + key.length);
        System.arraycopy(key, 0, redisKey, keyPrefix.length, key.length);
        return redisKey;
    }

    @Override
    public void put(byte[] key, byte[] value) {
        Connection connection = client.getConnection();
        try {
            if (this.expireTime == 0) {
                connection.set(redisKey(key), value);
            } else {
                // The long expiry is cast to int, so it must fit the int range to reach Redis
                // unchanged.
                connection.setex(redisKey(key), (int) this.expireTime, value);
            }
        } catch (Exception e) {
            logger.error("put key value error: " + e);
            throw new com.jallavia.hollyhock.redis.RedisException("put key value error: " + e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public void put(Map<byte[], byte[]> values) {
        for (Map.Entry<byte[], byte[]> entry : values.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public byte[] get(byte[] key) {
        Connection connection = client.getConnection();
        try {
            return connection.get(redisKey(key));
        }catch(Exception e){
            logger.error("get value error: "+e);
            throw new RedisException("get value error: "+e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public List<byte[]> get(byte[][] keys) {
        List<byte[]> result = new LinkedList<>();
        for (byte[] key : keys) {
            byte[] value = this.get(key);
            // Missing keys are skipped, so the result can be shorter than keys and its positions
            // do not line up with them.
            if (value != null)
                result.add(this.get(key));
        }
        return result;
    }

    @Override
    public boolean remove(byte[] key) {
        Connection connection = client.getConnection();
        try {
            return connection.del(redisKey(key));
        } catch (Exception e) {
            logger.error("remove key error: "+e);
            throw new RedisException("remove key error: "+e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public boolean remove(byte[][] keys) {
        for (byte[] key : keys) {
            this.remove(key);
        }
        // Returns true whatever each delete reported; an exception from one key stops the loop and
        // leaves later keys untouched.
        return true;
    }

    @Override
    public void clear() {
        return;
    }

    @Override
    public boolean exist(byte[] key) {
        Connection connection = client.getConnection();
        try {
            return connection.exists(redisKey(key));
        } catch (Exception e) {
            // Unlike get and remove, a failure here is logged and reported as false instead of
            // thrown.
            logger.error("exists key error: "+e);
            return false;
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public String getStructure() {
        return REDIS_KEY_VALUE_TYPE;
    }

    @Override
    public Map<byte[], byte[]> getAll() {
        throw new com.jallavia.hollyhock.redis.RedisException("key-value not support getAll() method.");
    }
}
