/*
 * Logging thresholds, declared from ALL through TRACE up to ERROR, then OFF.
 */
package com.jallavia.hollyhock.common.logger;

/**
 * Level
 *
 */
public enum Level {

    ALL, TRACE, DEBUG, INFO, WARN, ERROR, OFF

}
