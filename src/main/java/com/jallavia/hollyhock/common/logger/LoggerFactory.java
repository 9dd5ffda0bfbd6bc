/*
 * Builds the project's Logger by wrapping a Dubbo logger obtained for the given class: every
 * trace, debug, info, warn and error overload and every level check passes straight through to it.
 * Nothing is cached, so each call creates a new wrapper.
 */
package com.jallavia.hollyhock.common.logger;

/**
 * 日志工厂: 写到 Dubbo 的日志实现上
 */
public class LoggerFactory {

	/**
	 * Private constructor, as only the static getLogger is meant to be called.
	 */
	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> key) {
		// Held in a final local so the anonymous wrapper can use it; the backend it writes to is
		// whatever Dubbo's logger factory provides.
		final com.alibaba.dubbo.common.logger.Logger logger = com.alibaba.dubbo.common.logger.LoggerFactory
				.getLogger(key);
		return new Logger() {

			public void trace(String msg) {
				logger.trace(msg);
			}

			public void trace(Throwable e) {
				logger.trace(e);
			}

			public void trace(String msg, Throwable e) {
				logger.trace(msg, e);
			}

			public void debug(String msg) {
				logger.debug(msg);
			}

			public void debug(Throwable e) {
				logger.debug(e);
			}

			public void debug(String msg, Throwable e) {
				logger.debug(msg, e);
			}

			public void info(String msg) {
				logger.info(msg);
			}

			public void info(Throwable e) {
				logger.info(e);
			}

			public void info(String msg, Throwable e) {
				logger.info(msg, e);
			}

			public void warn(String msg) {
				logger.warn(msg);
			}

			public void warn(Throwable e) {
				logger.warn(e);
			}

			public void warn(String msg, Throwable e) {
				logger.warn(msg, e);
			}

			public void error(String msg) {
				logger.error(msg);
			}

			public void error(Throwable e) {
				logger.error(e);
			}

			public void error(String msg, Throwable e) {
				logger.error(msg, e);
			}

			public boolean isTraceEnabled() {
				return logger.isTraceEnabled();
			}

			public boolean isDebugEnabled() {
				return logger.isDebugEnabled();
			}

			public boolean isInfoEnabled() {
				return logger.isInfoEnabled();
			}

			public boolean isWarnEnabled() {
				return logger.isWarnEnabled();
			}

			public boolean isErrorEnabled() {
				return logger.isErrorEnabled();
			}
		};
	}
}
