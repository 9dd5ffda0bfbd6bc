/*
 * Registers a PubSubListener for exact channels or for patterns. Each call borrows its own
 * connection from the JedisClient and hands it back afterwards.
 */
package com.jallavia.hollyhock.redis.pubsub;

import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.client.JedisClient;

public class RedisSubscriber extends AbstractRedisPubSub{

    public RedisSubscriber(JedisClient utils) {
        super(utils);
    }

    public void subscribe(PubSubListener listener, byte[]... channels){
        Connection connection = utils.getConnection();
        try {
            connection.subscribe(listener, channels);
        }finally {
            // Runs whether subscribe returns or throws, so a borrowed connection is always handed
            // back.
            utils.returnConnection(connection);
        }
    }

    public void patternSubscribe(PubSubListener listener, byte[]... patterns){
        Connection connection = utils.getConnection();

        try {
            // Same borrow-and-return steps as subscribe, but using pattern subscription instead of
            // exact channel names.
            connection.psubscribe(listener, patterns);
        }finally {
            utils.returnConnection(connection);
        }
    }
}
