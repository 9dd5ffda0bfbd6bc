/*
 * Base for Redis caches that holds the Jedis client for subclasses and makes getAll fail with a
 * RedisException naming the structure unless a subclass overrides it.
 */
package com.jallavia.hollyhock.redis;

import com.jallavia.hollyhock.redis.client.JedisClient;

import java.util.Map;

public abstract class AbstractRedisCache implements RedisCache {

    protected JedisClient client;

    public AbstractRedisCache(JedisClient client) {
        this.client = client;
    }

    @Override
    public Map<byte[], byte[]> getAll() {
        throw new RedisException(getStructure() + " not support getAll() method.");
    }
}
