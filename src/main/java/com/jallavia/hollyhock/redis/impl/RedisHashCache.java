/*
 * Stores every cache entry as a field of a single Redis hash named by redisKey, so the whole cache
 * lives under one key and can be read or dropped at once. Each method borrows a Connection from
 * the shared JedisClient and hands it back in a finally block, so the connection returns to the
 * client even when Redis fails. The put, get and remove methods log failures and rethrow them
 * wrapped in RedisException with the cause attached. exist, clear and getAll let exceptions pass
 * through unwrapped.
 */
package com.jallavia.hollyhock.redis.impl;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.AbstractRedisCache;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.client.JedisClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RedisHashCache extends AbstractRedisCache {
    /**
     * A per-instance logger, used only by the methods that catch and rethrow.
     */
    private Logger logger = LoggerFactory.getLogger(RedisHashCache.class);

    private String redisKey; //区别于key-value类型长期存储，此类缓存只存储hash类型只作为缓存使用

    /**
     * Returned by getStructure to name this cache's Redis data type.
     */
    private String REDIS_HASH_TYPE = "hash";

    /**
     * The key string is turned into bytes with the platform default charset on every call, so
     * non-ASCII keys depend on that charset.
     */
    public RedisHashCache(JedisClient client, String redisKey) {
        super(client);
        this.redisKey = redisKey;
    }

    @Override
    public void put(byte[] field, byte[] value) {
        Connection connection = client.getConnection();
        try {
            connection.hset(redisKey.getBytes(), field, value);
        } catch (Exception e) {
            logger.error("set hash value error: "+e);
            throw new com.jallavia.hollyhock.redis.RedisException("set hash value error: ", e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public void put(Map<byte[], byte[]> values) {
        Connection connection = client.getConnection();
        try {
            // The map's byte[] keys compare by identity, so two arrays with equal content are
            // separate entries and both are sent.
            connection.hmset(redisKey.getBytes(), values);
        } catch (Exception e) {
            logger.error("set hash values error: "+e);
            throw new com.jallavia.hollyhock.redis.RedisException("set hash values error: ", e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public byte[] get(byte[] field) {
        Connection connection = client.getConnection();
        try {
            return connection.hget(redisKey.getBytes(), field);
        } catch (Exception e) {
            logger.error("get hash value error: "+e);
            throw new com.jallavia.hollyhock.redis.RedisException("get hash value error: ", e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public List<byte[]> get(byte[][] fields) {
        Connection connection = client.getConnection();
        List<byte[]> result = new LinkedList<>();
        try {
            List<byte[]> bytes = connection.hmget(redisKey.getBytes(), fields);
            // Fields missing from the hash come back as null and are dropped, so positions no
            // longer match the request: asking for a, b and c when only a and c exist yields two
            // values, those of a and then c.
            for (byte[] b : bytes) {
                if (b != null)
                    result.add(b);
            }
        } catch (Exception e) {
            logger.error("get hash values error: "+e);
            throw new com.jallavia.hollyhock.redis.RedisException("get hash values error: ", e);
        } finally {
            client.returnConnection(connection);
        }
        return result;
    }

    @Override
    public boolean remove(byte[] field) {
        Connection connection = client.getConnection();
        try {
            return connection.hdel(redisKey.getBytes(), field);
        } catch (Exception e) {
            logger.error("remove hash value error: "+e);
            throw new com.jallavia.hollyhock.redis.RedisException("remove hash value error: ", e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public boolean remove(byte[][] fields) {
        Connection connection = client.getConnection();
        try {
            return connection.hdel(redisKey.getBytes(), fields);
        } catch (Exception e) {
            logger.error("remove hash values error: "+e);
            throw new com.jallavia.hollyhock.redis.RedisException("remove hash values error: ", e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public boolean exist(byte[] field) {
        Connection connection = client.getConnection();
        try {
            // There is no catch here, so a Redis failure reaches the caller as the connection's
            // own exception.
            return connection.hexists(redisKey.getBytes(), field);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public void clear() {
        Connection connection = client.getConnection();
        try {
            // Deletes the hash key itself, which removes every field at once.
            connection.del(redisKey.getBytes());
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public String getStructure() {
        Connection connection = client.getConnection();
        try {
            // The answer is the constant type name whatever Redis holds; the borrowed connection
            // is still given back.
            return REDIS_HASH_TYPE;
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public Map<byte[], byte[]> getAll() {
        Connection connection = client.getConnection();
        try {
            // Reads every field and value of the hash in one call.
            return connection.hgetAll(redisKey.getBytes());
        } finally {
            client.returnConnection(connection);
        }
    }
}
