/*
 * Action names that the change listeners compare against the last comma-separated segment of a
 * pub/sub channel name.
 */
package com.jallavia.hollyhock.redis.listener;

public interface ICacheActionListener {
    public final static String REMOVE_ACTION = "remove";
    public final static String CLEAR_ACTION = "clear";
    public final static String CHANGE_ACTION = "change";
}
