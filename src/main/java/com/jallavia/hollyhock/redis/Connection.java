/*
 * Declares the Redis commands a connection offers: key, counter, hash, string, sorted-set,
 * scripting and pub/sub calls. Data commands take raw byte-array keys, fields and values.
 * Scripting calls take String scripts, keys and arguments.
 */
package com.jallavia.hollyhock.redis;

import com.jallavia.hollyhock.redis.pubsub.PubSubListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Redis 连接: 单机与集群共用的操作
 */
public interface Connection {

    void close();

    void clear();

    boolean del(byte[] key);

    Long increase(byte[] key);

    Long increaseByStep(byte[] key, Long step);

    void hset(byte[] key, byte[] field, byte[] value);

    void hmset(byte[] key, Map<byte[], byte[]> values);

    byte[] hget(byte[] key, byte[] field);

    List<byte[]> hmget(byte[] key, byte[][] fields);

    boolean hdel(byte[] key, byte[] field);

    boolean hdel(byte[] key, byte[][] fields);

    boolean hexists(byte[] key, byte[] fields);

    Map<byte[], byte[]> hgetAll(byte[] key);

    Long hlen(byte[] key);

    void set(byte[] key, byte[] value);

    void setex(byte[] key, int expireTime, byte[] value);

    byte[] get(byte[] key);

    boolean exists(byte[] key);

    void zadd(byte[] key, double score, byte[] value);

    void zadd(byte[] key, Map<byte[], Double> value);

    Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max);

    boolean zrem(byte[] key, byte[] field);

    boolean zrem(byte[] key, byte[][] fields);

    Set<byte[]> zrange(byte[] key, int begin, int end);

    String scriptLoad(String value);

    /**
     * Runs a script by the digest that scriptLoad returns, so the script must already be loaded on
     * the server. scriptExists checks for that digest, and scriptFlush drops loaded scripts.
     */
    Object evalsha(String checkCode, List<String> keys, List<String> params);

    Object eval(String script, List<String> keys, List<String> args);

    boolean scriptExists(String sha);

    String scriptFlush();

    void publish(byte[] channel, byte[] message);

    /**
     * PubSubListener extends the Jedis BinaryJedisPubSub, so messages for these channels reach its
     * callbacks as byte arrays.
     */
    void subscribe(PubSubListener listener, byte[]... channels);

    void psubscribe(PubSubListener listener, byte[]... patterns);

}
