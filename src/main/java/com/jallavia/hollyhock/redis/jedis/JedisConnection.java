/*
 * Adapts a Jedis client to the Connection interface by forwarding every call to the single Jedis
 * instance held in a field, which setConnection can replace at any time. Calls that remove items
 * (del, hdel, zrem) turn the server's removed-item count into a boolean that is true when at least
 * one item went away. The subscribe methods hand the listener to Jedis, whose subscribe blocks the
 * calling thread until the listener unsubscribes.
 */
package com.jallavia.hollyhock.redis.jedis;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.pubsub.PubSubListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;

public class JedisConnection implements Connection {
    private static Logger logger = LoggerFactory.getLogger(JedisConnection.class);

    /**
     * Every operation runs on this client, so it must be non-null, and because a Jedis instance is
     * not thread-safe it should be used by one thread at a time.
     */
    private Jedis connection;

    public JedisConnection(Jedis connection) {
        this.connection = connection;
    }

    public void setConnection(Jedis connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public void clear() {
        logger.debug("begin clear redis...");
        // FLUSHALL empties every database on the Redis server, not just the one this client has
        // selected.
        connection.flushAll();
        logger.debug("end clear redis...");
    }

    @Override
    public boolean del(byte[] key) {
        Long result = connection.del(key);
        // The count is the number of keys removed: deleting an existing key gives 1 and so true,
        // while a missing key gives 0 and so false.
        if (result == 0) {
            return false;
        }
        return true;
    }

    @Override
    public Long increase(byte[] key) {
        return connection.incr(key);
    }

    @Override
    public Long increaseByStep(byte[] key, Long step) {
        return connection.incrBy(key, step);
    }

    @Override
    public void hset(byte[] key, byte[] field, byte[] value) {
        connection.hset(key, field, value);
    }

    @Override
    public void hmset(byte[] key, Map<byte[], byte[]> values) {
        connection.hmset(key, values);
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        return connection.hget(key, field);
    }

    @Override
    public List<byte[]> hmget(byte[] key, byte[][] fields) {
        return connection.hmget(key, fields);
    }

    @Override
    public boolean hdel(byte[] key, byte[] field) {
        Long result = connection.hdel(key, field);
        if (result == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hdel(byte[] key, byte[][] fields) {
        // True if any of the given fields was removed; deleting fields a and b when only a exists
        // gives a count of 1 and returns true.
        Long result = connection.hdel(key, fields);
        if (result == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hexists(byte[] key, byte[] fields) {
        return connection.hexists(key, fields);
    }


    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        return connection.hgetAll(key);
    }


    @Override
    public Long hlen(byte[] key) {
        return connection.hlen(key);
    }


    @Override
    public void set(byte[] key, byte[] value) {
        connection.set(key, value);
    }

    @Override
    public void setex(byte[] key, int expireTime, byte[] value) {
        // Sets the value and its time to live in one command, with expireTime in seconds.
        connection.setex(key, expireTime, value);
    }


    @Override
    public byte[] get(byte[] key) {
        return connection.get(key);
    }


    @Override
    public boolean exists(byte[] key) {
        return connection.exists(key);
    }


    @Override
    public void zadd(byte[] key, double score, byte[] value) {
        connection.zadd(key, score, value);
    }


    @Override
    public void zadd(byte[] key, Map<byte[], Double> value) {
        connection.zadd(key, value);
    }


    /**
     * min and max use Redis lex range syntax, such as "[a" for inclusive, "(a" for exclusive, or
     * "-" and "+" for open ends; the ordering is only meaningful when members share one score.
     */
    @Override
    public Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max) {
        return connection.zrangeByLex(key, min, max);
    }


    @Override
    public boolean zrem(byte[] key, byte[] field) {
        Long result = connection.zrem(key, field);
        if (result == 0) {
            return false;
        }
        return true;
    }


    @Override
    public boolean zrem(byte[] key, byte[][] fields) {
        Long result = connection.zrem(key, fields);
        if (result == 0) {
            return false;
        }
        return true;
    }


    @Override
    public Set<byte[]> zrange(byte[] key, int begin, int end) {
        // begin and end are inclusive ranks and negative values count from the end, so 0 and -1
        // return the whole set in ascending score order.
        return connection.zrange(key, begin, end);
    }


    @Override
    public String scriptLoad(String value) {
        return connection.scriptLoad(value);
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object evalsha(String checkCode, List<String> keys, List<String> params) {
        // Redis answers with a NOSCRIPT error if the digest is not in its script cache, for
        // example after scriptFlush, so the script must be loaded again with scriptLoad first.
        return connection.evalsha(checkCode, keys, params);
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        return connection.eval(script, keys, args);
    }


    @Override
    public boolean scriptExists(String sha) {
        return connection.scriptExists(sha);
    }


    @Override
    public String scriptFlush() {
        return connection.scriptFlush();
    }


    @Override
    public void publish(byte[] channel, byte[] message) {
        connection.publish(channel, message);
    }


    @Override
    public void subscribe(PubSubListener listener, byte[]... channels) {
        // Jedis runs its receive loop on this thread and returns only once the listener has
        // unsubscribed from all channels.
        connection.subscribe(listener, channels);
    }


    @Override
    public void psubscribe(PubSubListener listener, byte[]... patterns) {
        connection.psubscribe(listener, patterns);
    }

    /**
     * This declares a return type, so it is an ordinary method that shares the class name, not a
     * constructor; like scriptFlush, it empties the server's script cache.
     */
    public String JedisConnection() {
        return connection.scriptFlush();
    }
}
