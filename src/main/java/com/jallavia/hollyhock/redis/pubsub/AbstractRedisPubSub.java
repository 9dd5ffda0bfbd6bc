/*
 * Holds the JedisClient that subclasses use to obtain and return connections.
 */
package com.jallavia.hollyhock.redis.pubsub;

import com.jallavia.hollyhock.redis.client.JedisClient;

public abstract class AbstractRedisPubSub {

    protected JedisClient utils;

    public AbstractRedisPubSub(JedisClient utils){
        this.utils = utils;
    }
}
