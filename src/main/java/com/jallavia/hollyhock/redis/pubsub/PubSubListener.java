/*
 * Base for pub/sub listeners that adds an empty onPong, so subclasses may skip it.
 */
package com.jallavia.hollyhock.redis.pubsub;

import redis.clients.jedis.BinaryJedisPubSub;

/**
 * 订阅监听器
 */
public abstract class PubSubListener extends BinaryJedisPubSub {

    public void onPong(byte[] pattern) {
    }
}
