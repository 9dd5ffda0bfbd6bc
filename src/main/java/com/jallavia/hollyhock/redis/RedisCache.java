/*
 * Declares a cache keyed by byte arrays, with single and batch forms of put, get and remove, plus
 * whole-cache clear and getAll.
 */
package com.jallavia.hollyhock.redis;

import java.util.List;
import java.util.Map;

/**
 * Redis 缓存: 按 Redis 数据结构存取
 */
public interface RedisCache {

    void put(byte[] key, byte[] value);

    void put(Map<byte[], byte[]> keyvalues);

    byte[] get(byte[] key);

    List<byte[]> get(byte[][] keys);

    boolean remove(byte[] key);

    boolean remove(byte[][] keys);

    boolean exist(byte[] key);

    void clear();

    Map<byte[], byte[]> getAll();

    String getStructure();
}
