/*
 * Turns pub/sub messages into events on a CrudKeyValueDataChangeSource. Direct and pattern
 * messages share one path, and the action is the last comma-separated part of the channel name.
 * Remove and change deserialize the body into a map from key to cached object and fire one event
 * per entry, while clear fires a single clear event. Other actions are ignored, and the
 * subscription callbacks do nothing.
 */
package com.jallavia.hollyhock.redis.listener;

import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.redis.pubsub.PubSubListener;

import java.util.Map;
import java.util.Map.Entry;

public class KeyValueChangeListener<CacheDTO> extends PubSubListener implements ICacheActionListener {
    private static Logger logger = LoggerFactory.getLogger(KeyValueChangeListener.class);

    /**
     * Receives all fired events; each message reads this field, so setValueChangeSource takes
     * effect from the next message.
     */
    private CrudKeyValueDataChangeSource<CacheDTO> valueChangeSource;
    private Serializer serializer;


    public KeyValueChangeListener(CrudKeyValueDataChangeSource<CacheDTO> valueChangeSource, Serializer serializer) {
        this.valueChangeSource = valueChangeSource;
        this.serializer = serializer;
    }


    public CrudKeyValueDataChangeSource<CacheDTO> getValueChangeSource() {
        return valueChangeSource;
    }

    public void setValueChangeSource(
            CrudKeyValueDataChangeSource<CacheDTO> valueChangeSource) {
        this.valueChangeSource = valueChangeSource;
    }


    @Override
    public void onMessage(byte[] channel, byte[] message) {
        // Uses the platform default charset; the channel "users,clear" yields the action "clear",
        // while a name with no comma is the action as a whole.
        String channelStr = new String(channel);
        String[] strs = channelStr.split(",");
        String action = strs[strs.length - 1];
        Map<String, CacheDTO> value = null;
        if (action.equals(REMOVE_ACTION)) {
            logger.debug("fire keyvalue cache remove event.");
            // The serializer must produce a Map from String to CacheDTO, since the cast cannot
            // check its element types.
            value = (Map<String, CacheDTO>) serializer.deserialize(message);
            for (Entry<String, CacheDTO> entry : value.entrySet()) {
                valueChangeSource.fireDataRemoveEvent(entry.getKey(), entry.getValue());
            }
        } else if (action.equals(CLEAR_ACTION)) {
            logger.debug("fire keyvalue cache clear event.");
            // A clear carries no per-key data, so the message body is never deserialized on this
            // branch.
            valueChangeSource.fireDataClearEvent();
        } else if (action.equals(CHANGE_ACTION)) {
            logger.debug("fire keyvalue cache change event.");
            value = (Map<String, CacheDTO>) serializer.deserialize(message);
            for (Entry<String, CacheDTO> entry : value.entrySet()) {
                // Fires one change event per entry, passing the key and its deserialized object,
                // in the map's iteration order.
                valueChangeSource.fireDataChangeEvent(entry.getKey(), entry.getValue());
            }
        }
    }


    @Override
    public void onPMessage(byte[] pattern, byte[] channel, byte[] message) {
        // The pattern argument is unused; the concrete channel decides the action exactly as in
        // onMessage.
        String channelStr = new String(channel);
        String[] strs = channelStr.split(",");
        String action = strs[strs.length - 1];
        Map<String, CacheDTO> value = null;
        if (action.equals(REMOVE_ACTION)) {
            logger.debug("fire keyvalue cache remove event.");
            value = (Map<String, CacheDTO>) serializer.deserialize(message);
            for (Entry<String, CacheDTO> entry : value.entrySet()) {
                valueChangeSource.fireDataRemoveEvent(entry.getKey(), entry.getValue());
            }
        } else if (action.equals(CLEAR_ACTION)) {
            logger.debug("fire keyvalue cache clear event.");
            valueChangeSource.fireDataClearEvent();
        } else if (action.equals(CHANGE_ACTION)) {
            logger.debug("fire keyvalue cache change event.");
            value = (Map<String, CacheDTO>) serializer.deserialize(message);
            for (Entry<String, CacheDTO> entry : value.entrySet()) {
                valueChangeSource.fireDataChangeEvent(entry.getKey(), entry.getValue());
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
