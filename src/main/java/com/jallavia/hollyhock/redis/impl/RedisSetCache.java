/*
 * Fills the cache contract for the Redis set type without touching Redis. Both puts discard their
 * input, both gets return null, both removes report true, exist reports false and clear does
 * nothing, while getStructure names the type.
 */
package com.jallavia.hollyhock.redis.impl;

import com.jallavia.hollyhock.redis.AbstractRedisCache;
import com.jallavia.hollyhock.redis.client.JedisClient;

import java.util.List;
import java.util.Map;

public class RedisSetCache extends AbstractRedisCache {

    private String REDIS_SET_TYPE = "set";


    public RedisSetCache(JedisClient client) {
        super(client);
    }

    @Override
    public void put(byte[] key, byte[] value) {

    }

    @Override
    public void put(Map<byte[], byte[]> keyvalues) {

    }

    @Override
    public byte[] get(byte[] key) {
        return null;
    }

    @Override
    public List<byte[]> get(byte[][] keys) {
        // Returns null, not an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public boolean remove(byte[] key) {
        return true;
    }

    @Override
    public boolean remove(byte[][] keys) {
        return true;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean exist(byte[] key) {
        return false;
    }

    @Override
    public String getStructure() {
        return REDIS_SET_TYPE;
    }
}
