/*
 * Publishes one message to a channel over a connection borrowed from the JedisClient.
 */
package com.jallavia.hollyhock.redis.pubsub;

import com.jallavia.hollyhock.redis.Connection;
import com.jallavia.hollyhock.redis.client.JedisClient;

public class RedisPublisher extends AbstractRedisPubSub {

    public RedisPublisher(JedisClient utils){
        super(utils);
    }

    public void publish(byte[] channel, byte[] message){
        Connection connection = utils.getConnection();
        try{
            connection.publish(channel, message);
        }finally {
            // Sits in finally, so the connection is handed back even when publish throws.
            utils.returnConnection(connection);
        }
    }
}
