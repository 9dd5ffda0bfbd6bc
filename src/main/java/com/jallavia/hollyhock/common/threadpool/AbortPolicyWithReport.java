/*
 * Thread pool rejection handler that, when a task is refused, logs the pool's sizes, task counts
 * and shutdown state under a given thread name at warn level, then throws
 * RejectedExecutionException with the same text.
 */
package com.jallavia.hollyhock.common.threadpool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

/**
 * 线程池满时记录线程池状态并拒绝任务
 */
public class AbortPolicyWithReport extends ThreadPoolExecutor.AbortPolicy {

	private static final Logger logger = LoggerFactory.getLogger(AbortPolicyWithReport.class);

	private final String threadName;

	public AbortPolicyWithReport(String threadName) {
		this.threadName = threadName;
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
		// The figures are read one after another while the pool runs, so under load they may not
		// agree exactly with each other.
		String msg = String.format("Thread pool is EXHAUSTED! Thread Name: %s, Pool Size: %d (active: %d, core: %d, max: %d, largest: %d), Task: %d (completed: %d), Executor status:(isShutdown:%s, isTerminated:%s, isTerminating:%s)",
				threadName, e.getPoolSize(), e.getActiveCount(), e.getCorePoolSize(), e.getMaximumPoolSize(), e.getLargestPoolSize(),
				e.getTaskCount(), e.getCompletedTaskCount(), e.isShutdown(), e.isTerminated(), e.isTerminating());
		logger.warn(msg);
		// Throws directly instead of calling super, keeping the abort behaviour while using the
		// report as the message.
		throw new RejectedExecutionException(msg);
	}
}
