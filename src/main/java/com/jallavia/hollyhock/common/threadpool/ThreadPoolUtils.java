/*
 * Builds ThreadPoolExecutors whose threads are daemon threads named after the pool and whose
 * rejected tasks go to an AbortPolicyWithReport created with the same name. In every variant the
 * workQueue argument picks the queue: 0 gives a SynchronousQueue, a negative value an unbounded
 * LinkedBlockingQueue, and a positive value a LinkedBlockingQueue of that capacity.
 */
package com.jallavia.hollyhock.common.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.alibaba.dubbo.common.utils.NamedThreadFactory;

public class ThreadPoolUtils {

	/**
	 * 
	 * @param name 线程池名称
	 * @param corePoolSize 核心线程数
	 * @param maxPoolSize 线程池最大线程数
	 * @param workQueue 任务队列,限制堆积的线程数, 留 0 表示完全不堆积线程, 而操作系统处理时如果还没有准备就绪, 就立刻拒绝,
	 *                  小于 0 表示获取到了申请不限制
	 * @param keepAliveTime 非核心线程空闲后存活的时间(毫秒)
	 * @return 返回线程池
	 */
	public static Executor getCachedThreadPool(String name, int corePoolSize, int maxPoolSize, int workQueue, int keepAliveTime) {
		// With an unbounded queue the executor grows past corePoolSize only when the queue is
		// full, which never happens, so maxPoolSize has no effect. With a SynchronousQueue each
		// task needs a free or new thread, and tasks are rejected once maxPoolSize threads are
		// busy.
		return new ThreadPoolExecutor(corePoolSize, maxPoolSize, 
				keepAliveTime, TimeUnit.MILLISECONDS, 
				workQueue == 0? new SynchronousQueue<Runnable>() : (
						workQueue < 0 ?  new LinkedBlockingQueue<Runnable>()
						               : new LinkedBlockingQueue<Runnable>(workQueue)),
				new NamedThreadFactory(name, true), 
				new AbortPolicyWithReport(name)
				);
	}
	
	
	public static Executor getLimitedThreadPool(String name, int corePoolSize,
					int maxPoolSize, int workQueue) {
		// A keep-alive of Long.MAX_VALUE milliseconds means threads above the core size, once
		// created, are in practice never reclaimed.
		return new ThreadPoolExecutor(corePoolSize, maxPoolSize, 
				Long.MAX_VALUE, TimeUnit.MILLISECONDS, 
				workQueue == 0? new SynchronousQueue<Runnable>() : (
						workQueue < 0 ?  new LinkedBlockingQueue<Runnable>()
						               : new LinkedBlockingQueue<Runnable>(workQueue)),
				new NamedThreadFactory(name, true), 
				new AbortPolicyWithReport(name)
				);
	}

	public static Executor getFixedThreadPool(String name, int poolSize, int workQueue) {
		return new ThreadPoolExecutor(poolSize, poolSize, 
				0, TimeUnit.MILLISECONDS, 
				workQueue == 0? new SynchronousQueue<Runnable>() : (
						workQueue < 0 ?  new LinkedBlockingQueue<Runnable>()
						               : new LinkedBlockingQueue<Runnable>(workQueue)),
				new NamedThreadFactory(name, true), 
				new AbortPolicyWithReport(name)
				);
	}

	public static Executor getSingleScheduledThreadPool(String name) {
		return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(name, true));
	}
	
}
