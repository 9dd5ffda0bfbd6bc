/*
 * Keeps cache values as members of one Redis sorted set under redisKey, every member scored 0, so
 * Redis orders them purely by their bytes. The puts store only values and ignore keys, so each
 * member stands for both key and value. Lookups go through get(byte[][]), which turns one or two
 * text parameters into a ZRANGEBYLEX range over members shaped like prefix:rest. Each Redis call
 * borrows a Connection and returns it in a finally block.
 */
package com.jallavia.hollyhock.redis.impl;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.redis.AbstractRedisCache;
import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.RedisException;
import com.jallavia.hollyhock.redis.client.JedisClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedisZsetCache extends AbstractRedisCache {
    private Logger logger = LoggerFactory.getLogger(RedisZsetCache.class);

    /**
     * Never changed, so all members share score 0 and lexicographic ranges hold across the whole
     * set.
     */
    private double score = 0;

    private String redisKey;

    private String REDIS_SORTED_SET_TYPE = "zset";

    public RedisZsetCache(JedisClient client, String redisKey) {
        super(client);
        this.redisKey = redisKey;
    }

    @Override
    public void put(byte[] key, byte[] value) {
        Connection connection = client.getConnection();

        try {
            // The key argument is unused; re-adding an existing member keeps a single copy, since
            // a sorted set holds each member once.
            connection.zadd(redisKey.getBytes(), score, value);
        } catch (Exception e) {
            logger.error("put zset value error: " + e);
            throw new com.jallavia.hollyhock.redis.RedisException("put zset value error: " + e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public void put(Map<byte[], byte[]> values) {
        // A null or empty map is rejected before any connection is borrowed.
        if ((values == null) || (values.size() == 0)) {
            logger.error("values is null or values map has no data.");
            throw new com.jallavia.hollyhock.redis.RedisException("values is null or values map has no data. ");
        }

        Map<byte[], Double> zsetMap = new HashMap<>();
        for (Map.Entry<byte[], byte[]> entry : values.entrySet()) {
            // Entry keys are discarded and each value becomes a member with the shared score;
            // byte[] map keys compare by identity, so equal arrays stay separate entries.
            zsetMap.put(entry.getValue(), score);
        }
        Connection connection = client.getConnection();
        try {
            connection.zadd(redisKey.getBytes(), zsetMap);
        } catch (Exception e) {
            logger.error("put zset values error: " + e);
            throw new com.jallavia.hollyhock.redis.RedisException("put zset values error: " + e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public byte[] get(byte[] key) {
        // Returns null for any key; reads go through get(byte[][]) or getAll.
        return null;
    }

    //查询缓存，参数只有两种情况，一个为查询时唯一key值，如UUID，通过key查询单个缓存值；一个为根据某个值查询这个值相关的缓存，范格会有多个的情况。
    @Override
    public List<byte[]> get(byte[][] params) {
        List<byte[]> list = new ArrayList<>();
        Set<byte[]> set = new HashSet<>();

        byte[] min = null;
        byte[] max = null;
        // Zero or more than two parameters throw before a connection is taken.
        if ((params.length == 0) || (params.length > 2)) {
            throw new RedisException("没有参数或者参数超过两个！");
        } else if (params.length == 1) { //如果参数只有一个
            // A bare - or + is refused as a parameter; in ZRANGEBYLEX these are the open-ended
            // bounds.
            if (Arrays.equals(params[0], "-".getBytes()) || Arrays.equals(params[0], "+".getBytes())) {
                throw new RedisException("单个参数不能为 '-' 或者 '+'!");
            }
            // Both bounds are inclusive, from p: to p; and since ; follows : in ASCII, the range
            // holds every member starting with p: (plus a bare p;): parameter 42 matches 42:a and
            // 42:b but not 420:a. Text uses the default charset.
            min = ("[" + new String(params[0]) + ":").getBytes();
            max = ("[" + new String(params[0]) + ";").getBytes();

        } else { //参数有两个
            if (Arrays.equals(params[0], "-".getBytes())
                    || Arrays.equals(params[0], "+".getBytes())
                    || Arrays.equals(params[1], "-".getBytes())
                    || Arrays.equals(params[1], "+".getBytes())) {
                throw new RedisException("参数不能包含 '-' 或者 '+'!");
            }
            // Min is inclusive at a: and max is exclusive at b; so parameters 1 and 3 match 1:x,
            // 2:y and 3:z, meaning every member up to and including those starting with 3:.
            min = ("[" + new String(params[0]) + ":").getBytes();
            max = ("(" + new String(params[1]) + ";").getBytes();
        }

        Connection connection = client.getConnection();
        try {
            // There is no catch, so Redis errors reach the caller unwrapped; an empty match gives
            // an empty list, never null.
            set = connection.zrangeByLex(redisKey.getBytes(), min, max);
        } finally {
            client.returnConnection(connection);
        }

        if (!set.isEmpty()) {
            list.addAll(set);
        }

        return list;
    }

    @Override
    public boolean remove(byte[] field) {
        Connection connection = client.getConnection();
        try {
            return connection.zrem(redisKey.getBytes(), field);
        } catch (Exception e) {
            logger.error("remove zset value error: " + e);
            throw new com.jallavia.hollyhock.redis.RedisException("remove zset value error: " + e);
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public boolean remove(byte[][] fields) {
        Connection connection = client.getConnection();
        try {
            return connection.zrem(redisKey.getBytes(), fields);
        } catch (Exception e) {
            logger.error("remove zset values error: " + e);
            throw new com.jallavia.hollyhock.redis.RedisException("remove zset values error: " + e);
        } finally {
            client.returnConnection(connection);
        }
    }

    /**
     * 此方法废弃 调用此方法返回true
     *
     * @param key 不管传什么KEY：这里key和value相同， 一般都可以根据value确认缓存的存在
     */
    @Deprecated
    @Override
    public boolean exist(byte[] key) {
        return true;
    }

    @Override
    public void clear() {
        Connection connection = client.getConnection();
        try {
            connection.del(redisKey.getBytes());
        } finally {
            client.returnConnection(connection);
        }
    }

    @Override
    public String getStructure() {
        return REDIS_SORTED_SET_TYPE;
    }

    @Override
    public Map<byte[], byte[]> getAll() {
        Connection connection = client.getConnection();
        try {
            // The range 0 to -1 spans the whole set, which, with equal scores, comes back in
            // lexicographic order.
            Set<byte[]> values = connection.zrange(redisKey.getBytes(), 0, -1);

            if ((values == null) || values.isEmpty()) {
                // An empty or missing set yields null, not an empty map.
                return null;
            }

            List<byte[]> valueList = new LinkedList<>(values);
            Map<byte[], byte[]> valueMap = new HashMap<>();
            for (int i = 0; i < valueList.size(); i++) {
                // Keys are positions written as decimal text: members a:1 and b:2 become 0 mapped
                // to a:1 and 1 mapped to b:2. Being byte[], these keys only match by identity, so
                // read the map by iterating.
                valueMap.put(String.valueOf(i).getBytes(), valueList.get(i));
            }

            return valueMap;
        } finally {
            client.returnConnection(connection);
        }

    }
}
