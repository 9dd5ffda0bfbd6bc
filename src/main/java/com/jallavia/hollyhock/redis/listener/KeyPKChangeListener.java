/*
 * Turns pub/sub messages into events on a CrudKeyPKDataChangeSource. Direct and pattern messages
 * both take the action from the last comma-separated part of the channel name. For remove or
 * change, the body is deserialized into a map from key to a set of strings, and one event is fired
 * per entry. Clear and any other action are ignored, and the subscription callbacks do nothing.
 */
package com.jallavia.hollyhock.redis.listener;

import com.jallavia.hollyhock.cache.processor.CrudKeyPKDataChangeSource;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.redis.pubsub.PubSubListener;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class KeyPKChangeListener<CacheDTO> extends PubSubListener implements ICacheActionListener {
    private static Logger logger = LoggerFactory.getLogger(KeyPKChangeListener.class);

    /**
     * Receives every fired event; each message reads this field afresh, so a setter call affects
     * later messages.
     */
    private CrudKeyPKDataChangeSource<CacheDTO> keyPKChangeSource;
    private Serializer serializer;

    public KeyPKChangeListener(CrudKeyPKDataChangeSource<CacheDTO> keyPKChangeSource, Serializer serializer) {
        this.keyPKChangeSource = keyPKChangeSource;
        this.serializer = serializer;
    }

    public void setKeyPKChangeSource(
            CrudKeyPKDataChangeSource<CacheDTO> keyPKChangeSource) {
        this.keyPKChangeSource = keyPKChangeSource;
    }


    public CrudKeyPKDataChangeSource<CacheDTO> getKeyPKChangeSource() {

        return this.keyPKChangeSource;
    }


    @Override
    public void onMessage(byte[] channel, byte[] message) {
        // Decodes with the platform default charset; a channel such as "orders,remove" yields the
        // action "remove", and a name without commas is itself the action.
        String channelStr = new String(channel);
        String[] strs = channelStr.split(",");
        String action = strs[strs.length - 1];
        Map<String, Set<String>> value = null;
        if (action.equals(REMOVE_ACTION)) {
            logger.debug("fire keypk cache remove event.");
            // The body is deserialized only for a matched action, and the serializer must produce
            // a Map of String to Set of String, since the cast cannot check those element types.
            value = (Map<String, Set<String>>) serializer.deserialize(message);
            for (Entry<String, Set<String>> entry : value.entrySet()) {
                // Fires one remove event per key with its set, in the map's iteration order.
                this.keyPKChangeSource.firePKRemoveEvent(entry.getKey(), entry.getValue());
            }
        } else if (action.equals(CHANGE_ACTION)) {
            logger.debug("fire keypk cache change event.");
            value = (Map<String, Set<String>>) serializer.deserialize(message);
            for (Entry<String, Set<String>> entry : value.entrySet()) {
                this.keyPKChangeSource.fireDataChangeEvent(entry.getKey(), entry.getValue());
            }
        }
    }


    @Override
    public void onPMessage(byte[] pattern, byte[] channel, byte[] message) {
        // Handled the same way as onMessage; the matched pattern is ignored, and only the concrete
        // channel name decides the action.
        String channelStr = new String(channel);
        String[] strs = channelStr.split(",");
        String action = strs[strs.length - 1];
        Map<String, Set<String>> value = null;
        if (action.equals(REMOVE_ACTION)) {
            logger.debug("fire keypk cache remove event.");
            value = (Map<String, Set<String>>) serializer.deserialize(message);
            for (Entry<String, Set<String>> entry : value.entrySet()) {
                this.keyPKChangeSource.firePKRemoveEvent(entry.getKey(), entry.getValue());
            }
        } else if (action.equals(CHANGE_ACTION)) {
            logger.debug("fire keypk cache change event.");
            value = (Map<String, Set<String>>) serializer.deserialize(message);
            for (Entry<String, Set<String>> entry : value.entrySet()) {
                this.keyPKChangeSource.fireDataChangeEvent(entry.getKey(), entry.getValue());
            }
        }

    }


    @Override
    public void onSubscribe(byte[] channel, int subscribedChannels) {

    }


    @Override
    public void onUnsubscribe(byte[] channel, int subscribedChannels) {

    }


    @Override
    public void onPUnsubscribe(byte[] pattern, int subscribedChannels) {

    }


    @Override
    public void onPSubscribe(byte[] pattern, int subscribedChannels) {

    }


    @Override
    public void onPong(byte[] pattern) {

    }

}
