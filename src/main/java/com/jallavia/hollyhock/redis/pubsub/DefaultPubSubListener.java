/*
 * Logs pub/sub events as they arrive, decoding the channel and message bytes with the platform
 * default charset. Pattern subscribe, pattern unsubscribe and pong events are ignored.
 */
package com.jallavia.hollyhock.redis.pubsub;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

public class DefaultPubSubListener extends PubSubListener {

    private static Logger logger = LoggerFactory.getLogger(DefaultPubSubListener.class);

    /**
     * Eager singleton built when the class loads. getListener hands every caller this same
     * instance, which keeps no state of its own.
     */
    private static final DefaultPubSubListener LISTENER = new DefaultPubSubListener();

    public static DefaultPubSubListener getListener(){
        return LISTENER;
    }

    public void onMessage(byte[] channel, byte[] message) {
        logger.info("subscribe channel: " + new String(channel) + "; message: " + new String(message));
    }

    /**
     * Only the channel and message are logged; the matching pattern is not written out.
     */
    public void onPMessage(byte[] pattern, byte[] channel, byte[] message) {
        logger.info("pattern subscribe channel: " + new String(channel) + "; message: " + new String(message));
    }

    public void onSubscribe(byte[] channel, int subscribedChannels) {
        logger.info("Onsubscribe channel: " + new String(channel) + "; subscribedChannels: " + subscribedChannels);
    }

    public void onUnsubscribe(byte[] channel, int subscribedChannels) {
        // the channel is absent when there was no subscription to drop
        logger.info("Unsubscribe channel: " + (channel == null ? null : new String(channel)));
    }

    public void onPUnsubscribe(byte[] pattern, int subscribedChannels) {

    }

    public void onPSubscribe(byte[] pattern, int subscribedChannels) {

    }

    public void onPong(byte[] pattern) {

    }
}
