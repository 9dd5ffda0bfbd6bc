/*
 * Declares the logging calls that the serializers use. At each of five levels, trace through
 * error, a caller may log a message, a throwable or both, and a matching check reports whether
 * that level is enabled.
 */
package com.jallavia.hollyhock.common.logger;

/**
 * Logger
 *
 */
public interface Logger {

    void trace(String msg);

    void trace(Throwable e);

    void trace(String msg, Throwable e);

    void debug(String msg);

    void debug(Throwable e);

    void debug(String msg, Throwable e);

    void info(String msg);

    void info(Throwable e);

    void info(String msg, Throwable e);

    void warn(String msg);

    void warn(Throwable e);

    void warn(String msg, Throwable e);

    void error(String msg);

    void error(Throwable e);

    void error(String msg, Throwable e);

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

}
