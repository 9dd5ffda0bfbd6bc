/*
 * Base for status registries that wraps the subclass doRegister and doSubscribe calls with a
 * failure policy. When the factory's startup check is on, or the subclass throws
 * SkipFailbackException, a failure becomes an IllegalStateException; otherwise it is logged and
 * queued. A single scheduled thread runs retry every getRetryPeriod milliseconds, first one period
 * after construction, and replays queued registrations and subscriptions until each succeeds.
 * destroy cancels that task and stops the thread.
 */
package com.jallavia.hollyhock.cache.registry;

import com.alibaba.dubbo.common.utils.NamedThreadFactory;
import com.jallavia.hollyhock.cache.core.DefaultStatus;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.alibaba.dubbo.common.utils.ConcurrentHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 	缓存配置状态通知抽象类
 *
 */
public abstract class AbstractStatusRegistry implements StatusRegistry {
	private final static Logger logger = LoggerFactory.getLogger(AbstractStatusRegistry.class);
	
	/**
	 * Single-thread pool, so retry runs one at a time for each registry instance.
	 */
	private final ScheduledExecutorService retryExecutor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("CacheStatusFailedRetryTimer", true));
    protected RegistryFactory factory;
    protected SysApplicationInfo applicationInfo;
    /**
     * Kept only so destroy can cancel the repeating retry task.
     */
    private final ScheduledFuture<?> retryFuture;
    /**
     * Pending registrations. Only the latest failed status per definition is held, because put
     * replaces any earlier value.
     */
    private final ConcurrentHashMap<CacheDefinitionImpl<?>, Integer> failedRegistered = new ConcurrentHashMap<CacheDefinitionImpl<?>, Integer>();
    /**
     * Pending subscriptions per definition. Sets can be left empty after removals; retry skips
     * them.
     */
    private final ConcurrentHashMap<CacheDefinitionImpl<?>, Set<StatusListener>> failedSubscribed = new ConcurrentHashMap<CacheDefinitionImpl<?>, Set<StatusListener>>();
    
    public AbstractStatusRegistry(RegistryFactory factory, SysApplicationInfo applicationInfo) {
    	this.factory = factory;
    	this.applicationInfo = applicationInfo;
    	int retryPeriod = factory.getRetryPeriod();
    	// With a fixed delay, the next run starts a full period after the previous one ends, so a
    	// slow retry never overlaps itself. With a period of 5000, the first retry runs 5 s after
    	// construction.
    	this.retryFuture = retryExecutor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // 定时重试失败的注册与订阅
                try {
                    retry();
                } catch (Throwable t) { // 防御性容错
                    // An exception escaping run would suppress every later execution of the
                    // scheduled task, so it is logged here instead.
                    logger.error("Unexpected error occur at failed retry, cause: " + t.getMessage(), t);
                }
            }
        }, retryPeriod, retryPeriod, TimeUnit.MILLISECONDS);
    }
    
    private void addFailedSubscribed(CacheDefinitionImpl<?> definition, StatusListener listener) {
        Set<StatusListener> listeners = failedSubscribed.get(definition);
        if (listeners == null) {
        	// putIfAbsent followed by a fresh get makes racing callers share whichever set was
        	// stored, so a listener added by the losing thread is not lost.
        	failedSubscribed.putIfAbsent(definition, new ConcurrentHashSet<StatusListener>());
            listeners = failedSubscribed.get(definition);
        }
        listeners.add(listener);
    }
    
    private void removeFailedSubscribed(CacheDefinitionImpl<?> definition, StatusListener listener) {
        Set<StatusListener> listeners = failedSubscribed.get(definition);
        if (listeners != null) {
            // An emptied set stays in the map; retry filters it out.
            listeners.remove(listener);
        }
    }
    
	public void register(CacheDefinitionImpl<?> definition, Integer status) {
		// Drops any older queued status first. For example, if status 1 is queued from a failure
		// and register then succeeds with 2, the next retry would otherwise overwrite 2 with 1.
		failedRegistered.remove(definition);
        try {
            doRegister(definition, status);
        } catch (Exception e) {
            Throwable t = e;
            boolean check = factory.isStartUpCheck();
            boolean skipFailback = t instanceof SkipFailbackException;
            // With the startup check on, every failure is fatal. SkipFailbackException is fatal
            // even without it, and it is unwrapped so the message shows the real cause.
            if (check || skipFailback) {
            	if (skipFailback) {
            		t = t.getCause();
            	}
            	throw new IllegalStateException("Failed to register the status【" + 
            			DefaultStatus.getStatusdescription(status) + "】 definition【" + definition.getName() + 
            			"】 to registry , cause: " + t.getMessage(), t);
            }else {
            	logger.error("Failed to register the status【" + 
            			DefaultStatus.getStatusdescription(status) + "】 definition【" + definition.getName() + 
            			"】 to registry , cause: " + t.getMessage(), t);
            	// Queued only when the failure is not fatal; retry calls doRegister with this
            	// status later.
            	failedRegistered.put(definition, status);
            }
        }
	}

	public void subscribe(CacheDefinitionImpl<?> definition, StatusListener listener) {
		// Removed first so retry cannot subscribe the same listener again after this direct
		// attempt succeeds.
		removeFailedSubscribed(definition, listener);
        try {
            doSubscribe(definition, listener);
        } catch (Exception e) {
        	Throwable t = e;
            boolean check = factory.isStartUpCheck();
            boolean skipFailback = t instanceof SkipFailbackException;
            if (check || skipFailback) {
                if (skipFailback) {
                    t = t.getCause();
                }
                throw new IllegalStateException("Failed to subscribe definition【" + 
            			definition.getName() + "】 status, cause: " + t.getMessage(), t);
            } else {
            	logger.error("Failed to subscribe definition【" + 
            			definition.getName() + "】 status, cause: " + t.getMessage(), t);
            	addFailedSubscribed(definition, listener);
            }
        }
	}

	protected abstract void doRegister(CacheDefinitionImpl<?> definition, Integer status);
	
	protected abstract void doSubscribe(CacheDefinitionImpl<?> definition, StatusListener listener);
	
	protected void retry() {
		if (!failedRegistered.isEmpty()) {
			// Takes a snapshot, so entries queued while this loop runs wait for the next retry and
			// the live map can change meanwhile.
			Map<CacheDefinitionImpl<?>, Integer> failed = new HashMap<CacheDefinitionImpl<?>, Integer>(failedRegistered);
			if (failed.size() > 0) {
                if (logger.isInfoEnabled()) {
                    logger.info("Retry register " + failedRegistered);
                }
                try {
                	for(Map.Entry<CacheDefinitionImpl<?>, Integer> entry : failed.entrySet()) {
                		try {
                    		doRegister(entry.getKey(), entry.getValue());
                    		// Removes the key only after a successful call; a failing entry stays
                    		// queued for the next period.
                    		failedRegistered.remove(entry.getKey());
                    	} catch (Throwable t) { // 忽略所有异常，等待下次重试
                    		logger.warn("Failed to retry register definition" + failed + ", waiting for again, cause: " + t.getMessage(), t);
                        }
                	}
                } catch (Throwable t) { // 忽略所有异常，等待下次重试
                	logger.warn("Failed to retry register " + failed + ", waiting for again, cause: " + t.getMessage(), t);
                }
            }
		}
		if (!failedSubscribed.isEmpty()) {
			// This copy shares the same listener sets as failedSubscribed, so removing a listener
			// from them below updates the live queue.
			Map<CacheDefinitionImpl<?>, Set<StatusListener>> failed = new HashMap<CacheDefinitionImpl<?>, Set<StatusListener>>(failedSubscribed);
			// Iterates a second copy so that empty or null sets can be dropped from failed without
			// disturbing the iteration.
			for(Map.Entry<CacheDefinitionImpl<?>, Set<StatusListener>> entry : new HashMap<CacheDefinitionImpl<?>, Set<StatusListener>>(failed).entrySet()) {
                if (entry.getValue() == null || entry.getValue().size() == 0) {
                	failed.remove(entry.getKey());
                }
            }
            if (failed.size() > 0) {
                if (logger.isInfoEnabled()) {
                    logger.info("Retry subscribe " + failed);
                }
                try {
                	for(Map.Entry<CacheDefinitionImpl<?>, Set<StatusListener>> entry : failed.entrySet()) {
                		CacheDefinitionImpl<?> definition = entry.getKey();
                        Set<StatusListener> listeners = entry.getValue();
                        for (StatusListener listener : listeners) {
                            try {
                            	doSubscribe(definition, listener);
                                // Removing from the ConcurrentHashSet while iterating it does not
                                // throw. A listener that subscribes successfully leaves the live
                                // queue.
                                listeners.remove(listener);
                            } catch (Throwable t) { // 忽略所有异常，等待下次重试
                            	logger.warn("Failed to retry subscribe definition【" + 
                            			definition.getName() + "】  status, waiting for again, cause: " + t.getMessage(), t);
                            }
                        }
                	}
                } catch (Throwable t) { // 忽略所有异常，等待下次重试
                	logger.warn("Failed to retry subscribe " + failed + ", waiting for again, cause: " + t.getMessage(), t);
                }
            }
		}
	}

	public void destroy() {
		try {
            // cancel(true) interrupts a retry in progress. shutdown then lets the thread end,
            // since this is the only task scheduled on it.
            retryFuture.cancel(true);
            retryExecutor.shutdown();
        } catch (Throwable t) {
        	logger.warn(t.getMessage(), t);
        }
	}
	
}
