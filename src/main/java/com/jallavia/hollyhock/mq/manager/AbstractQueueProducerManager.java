/*
 * Keeps an in-memory routing table from a five-part key (application, queue module, handle code,
 * assign type, assign target code) to the enabled queues that serve it, and creates one message
 * producer per queue only when it is first asked for. refresh looks up three local caches and
 * rebuilds the table from the enabled queues in the queue cache. Each queue is joined with its
 * producer and handle assignments, which are read through the mappers. It then registers listeners
 * so that later cache changes patch the table one entry at a time. getProducer resolves a key to
 * one of its queues and returns that queue's producer, creating and starting it through the
 * subclass's createMessageProducer when needed. The table, the producer map and the cache fields
 * are guarded by one reentrant lock, and removing a queue from the table also shuts down and drops
 * its producer.
 */
package com.jallavia.hollyhock.mq.manager;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;
import com.jallavia.hollyhock.common.HollyhockUncheckedException;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.mq.dao.SysQueueHandleAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueProducerAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueuesMapper;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueProducerAssign;
import com.jallavia.hollyhock.mq.dto.SysQueues;
import com.jallavia.hollyhock.mq.producer.MessageProducer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Subclasses supply only createMessageProducer. Throughout this class an enabled flag counts as
 * enabled only when it equals "Y"; any other value, including null, counts as disabled.
 */
public abstract class AbstractQueueProducerManager implements QueueProducerManager {
    
    /**
     * 类的日志处理类
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractQueueProducerManager.class);
    
    /**
     * Source of the three caches; if it is still null when refresh runs, a default application is
     * looked up through ContainerHolder.
     */
    protected CacheApplication cacheApplication;
    
    /**
     * 消息队列的缓存名称。
     * 缺省值等于{@link com.jallavia.hollyhock.mq.dto.SysQueues}的类全称。
     */
    protected String queuesCacheName = SysQueues.class.getName();
    
    /**
     * 消息队列和生产者分配的缓存名称。
     * 缺省值等于{@link com.jallavia.hollyhock.mq.dto.SysQueueProducerAssign}的类全称。
     */
    protected String queueProducerAssignCacheName = SysQueueProducerAssign.class.getName();
    
    /**
     * 消息队列和消息处理接口的缓存名称。
     * 缺省值等于{@link com.jallavia.hollyhock.mq.dto.SysQueueHandleAssign}的类全称。
     */
    protected String queueHandleAssignCacheName = SysQueueHandleAssign.class.getName();
    
    /**
     * 消息队列操作Mapper对象
     */
    @Autowired
    protected SysQueuesMapper queuesMapper;
    
    /**
     * 消息队列与生产者分配的操作Mapper对象
     */
    @Autowired
    protected SysQueueProducerAssignMapper queueProducerAssignMapper;
    
    /**
     * 消息队列与处理类分配的操作Mapper对象
     */
    @Autowired
    protected SysQueueHandleAssignMapper queueHandleAssignMapper;
    
    /**
     * 消息队列的缓存。
     */
    protected LocalCache<SysQueues> queuesCache;
    
    /**
     * 消息队列与消息生产者分配对象的缓存，用于实时更新Producer的内容。
     */
    protected LocalCache<SysQueueProducerAssign> queueProducerAssignCache;
    
    /**
     * 消息队列与消息处理接口的缓存，用于实时更新Handler的内容。
     */
    protected LocalCache<SysQueueHandleAssign> queueHandleAssignCache;
    
    /**
     * 缓存生产者及其处理类对应的消息队列集合。
     * 键为生产者与处理类的键，值为消息队列集合。
     */
    protected Map<QueueProducerHandleKey, Set<SysQueues>> producerHandleQueues
        = new ConcurrentHashMap<QueueProducerHandleKey, Set<SysQueues>>();
        
    /**
     * 消息生产者的Map队列。
     */
    protected Map<SysQueues, MessageProducer> producers = new ConcurrentHashMap<SysQueues, MessageProducer>();
    
    /**
     * 操作producers集合，producerHandleQueues集合，queuesCache，queueProducerAssignCache，
     * 以及queueHandleAssignCache的锁对象。
     */
    protected Lock locker = new ReentrantLock();
    
    /**
     * 消息队列缓存修改监听器
     */
    protected CrudKeyValueDataChangeListener<SysQueues> queuesCacheListener 
        = new CrudKeyValueDataChangeListener<SysQueues>() {
        @Override
        public void handleDataRemoved(String key, SysQueues value) {
            // Drops this queue's code from every key in the table and shuts down its producer.
            removeQueue(value);
        }

        @Override
        public void handleDataClear() {
            // Empties the whole table and shuts down all producers, but the listeners stay
            // registered.
            clear();
        }

        @Override
        public void handleDataChanged(String key, SysQueues value) {
            // The cache key is passed on as a queue code, so the old state is dropped before an
            // enabled value is added again; a queue changed to disabled stays removed.
            removeQueue(key);
            if ("Y".equals(value.getEnabledFlag())) {
                addQueue(value);
            }
            
        }

        @Override
        public void handleDataReload() {
            // A reload rebuilds everything from the caches, including the listener registration.
            refresh();

        }
    };
    
    /**
     * 消息队列与生产者分配类修改监听器
     */
    protected CrudKeyValueDataChangeListener<SysQueueProducerAssign> queueProducerAssignCacheListener 
        = new CrudKeyValueDataChangeListener<SysQueueProducerAssign>() {
        @Override
        public void handleDataRemoved(String key, SysQueueProducerAssign value) {
            removeProducerAssign(value);

        }

        @Override
        public void handleDataClear() {
            clear();
        }

        @Override
        public void handleDataChanged(String key, SysQueueProducerAssign value) {
            // Removal matches table entries by the new value's queue code and assign target code;
            // an enabled value is then joined again with the queue's handle assignments.
            removeProducerAssign(value);
            if ("Y".equals(value.getEnabledFlag())) {
                addProducerAssign(value);
            }
        }

        @Override
        public void handleDataReload() {
            refresh();
        }
    };
    
    /**
     * 消息队列与处理类实现分配修改监听类
     */
    protected CrudKeyValueDataChangeListener<SysQueueHandleAssign> queueHandleAssignCacheListener 
        = new CrudKeyValueDataChangeListener<SysQueueHandleAssign>() {
        @Override
        public void handleDataRemoved(String key, SysQueueHandleAssign value) {
            removeHandleAssign(value);

        }

        @Override
        public void handleDataClear() {
            // Unlike the other two listeners, a cleared handle-assignment cache triggers a full
            // refresh rather than a plain clear.
            refresh();
        }

        @Override
        public void handleDataChanged(String key, SysQueueHandleAssign value) {
            // Removal matches entries by the new value's handle code and queue code; an enabled
            // value is then joined again with the queue's producer assignments.
            removeHandleAssign(value);
            if ("Y".equals(value.getEnabledFlag())) {
                addHandleAssign(value);
            }
        }

        @Override
        public void handleDataReload() {
            refresh();

        }
    };

    public void afterPropertiesSet() throws Exception {
        // Builds the first table and registers the listeners; it throws if any of the three caches
        // cannot be found.
        refresh();
    }

    public void destroy() throws Exception {
        // Holding the lock across both steps makes a listener callback that arrives meanwhile wait
        // until the producers are shut down and the listeners are detached. removeCacheListeners
        // reads the cache fields, so refresh must have run first.
        locker.lock();
        try {
            clear();
            removeCacheListeners();
        } finally {
            locker.unlock();
        }
    }

    
    public List<MessageProducer> getInitializedPorducers() {
        // Returns a new list filled from the current map values, so the caller can change it
        // without touching the map; it holds only producers that doGetProducer has created so far.
        List<MessageProducer> producerList = new ArrayList<MessageProducer>(producers.size());
        producerList.addAll(producers.values());
        return producerList;
    }

    public List<SysQueues> getInitializedPorducerSysQueues() {
        // A new list of the queues that currently have a created producer, copied from the map's
        // keys.
        List<SysQueues> producerSysQueuesList = new ArrayList<SysQueues>(producers.size());
        producerSysQueuesList.addAll(producers.keySet());
        return producerSysQueuesList;
    }
    
    public void refresh() {
        locker.lock();
        try {
            // The default application is resolved lazily and only once; a value set through
            // setCacheApplication skips this lookup.
            if (cacheApplication == null) {
                // 缺省将配置中心作为缺省的Application
                SysApplicationInfo info = new SysApplicationInfo();
                info.setProductLine("BasicServiceConfigurationCenter");
                info.setApplicationGroup("ConfigurationCenter");
                info.setApplication("ConfigurationCenter");
                cacheApplication = ContainerHolder.getInstance().getContainer().getCacheApplication(info);
            }
            
            logger.debug("queuesCacheName::::" + queuesCacheName);
            // Each cache is cast without a type check. A missing cache aborts with
            // CacheUncheckedException before clear runs, so the existing table and producers are
            // left in place.
            queuesCache = (LocalCache<SysQueues>) cacheApplication.getCache(queuesCacheName);
            if (queuesCache == null) {
                throw new CacheUncheckedException("cache【" + queuesCacheName + "】can not be null in " 
                        + this.getClass().getSimpleName());
            }
            
            queueProducerAssignCache = (LocalCache<SysQueueProducerAssign>) cacheApplication
                    .getCache(queueProducerAssignCacheName);
            if (queueProducerAssignCache == null) {
                throw new CacheUncheckedException("cache【" + queueProducerAssignCacheName + "】can not be null in " 
                        + this.getClass().getSimpleName());
            }
            
            queueHandleAssignCache = (LocalCache<SysQueueHandleAssign>) cacheApplication
                    .getCache(queueHandleAssignCacheName);
            if (queueHandleAssignCache == null) {
                throw new CacheUncheckedException("cache【" + queueHandleAssignCacheName + "】can not be null in " 
                        + this.getClass().getSimpleName());
            }
            
            // Clearing shuts down every producer, so after a refresh producers are created again
            // on the next getProducer call.
            clear();
            Map<String, SysQueues> queueMap = queuesCache.getAll();
            for (SysQueues queue : queueMap.values()) {
                // Only enabled queues are joined here; addQueue repeats the same check.
                if (!"Y".equals(queue.getEnabledFlag())) {
                    continue;
                }
                
                addQueue(queue);
            }
            
            // Listeners are removed before being added, since refresh can run more than once, for
            // example from handleDataReload.
            removeCacheListeners();
            addCacheListeners();
            
            logger.debug("all QueueProducerHandleKey size:::" + producerHandleQueues.size());
            for (QueueProducerHandleKey key : producerHandleQueues.keySet()) {
                logger.debug("QueueProducerHandleKey【" + key.toString() + "】");
            }
            
        } catch (CrudException e) {
            // A CrudException raised in this block is rethrown unchecked; the finally block still
            // releases the lock.
            throw new HollyhockUncheckedException("get queues config from cache error:", e);
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 注册三种处理缓存的listener对象
     */
    protected void addCacheListeners() {
        queuesCache.addListener(queuesCacheListener);
        queueProducerAssignCache.addListener(queueProducerAssignCacheListener);
        queueHandleAssignCache.addListener(queueHandleAssignCacheListener);
    }
    
    /**
     * 移除三种处理缓存的listener对象
     */
    protected void removeCacheListeners() {
        queuesCache.removeListener(queuesCacheListener);
        queueProducerAssignCache.removeListener(queueProducerAssignCacheListener);
        queueHandleAssignCache.removeListener(queueHandleAssignCacheListener);
    }
    
    /**
     * 增加生产者和处理类的分配的队列信息。
     * @param key 生产者和处理类分配键。
     * @param queue 队列信息。
     */
    public void addProducerHandleAssignQueue(QueueProducerHandleKey key, SysQueues queue) {
        locker.lock();
        try {
            // The check-then-put runs under the lock, so two callers cannot each install a
            // different set for the same key. Because the value is a set, adding the same queue
            // twice leaves one entry, provided SysQueues equality matches.
            Set<SysQueues> queueSet = producerHandleQueues.get(key);
            if (queueSet == null) {
                // CopyOnWriteArraySet iterators work on a snapshot, which lets the remove methods
                // delete from the set while looping over it and lets getProducer read it without
                // the lock.
                queueSet = new CopyOnWriteArraySet<SysQueues>();
                producerHandleQueues.put(key, queueSet);
            }
            queueSet.add(queue);
        } finally {
            locker.unlock();
        }
        
    }
    
    
    /**
     * 增加消息队列信息。
     * @param queue 消息队列信息。
     */
    protected void addQueue(SysQueues queue) {
        // A null or disabled queue adds nothing.
        if (queue == null || !"Y".equals(queue.getEnabledFlag())) {
            return;
        }
        // 查询出该队列的所有映射表信息
        List<SysQueueProducerAssign> queueProducerAssignList = queueProducerAssignMapper
                .selectByQueueCode(queue.getQueueCode());
        // Both assignment lists come straight from the mappers, not from the assignment caches.
        List<SysQueueHandleAssign> queueHandleAssignList = queueHandleAssignMapper
                .selectByQueueCode(queue.getQueueCode());
        
        logger.debug("queue.getQueueCode():::" + queue.getQueueCode());
        logger.debug("queueProducerAssignList:::" + queueProducerAssignList);
        logger.debug("queueHandleAssignList:::" + queueHandleAssignList);
        
        // 遍历消息队列对应的生产者与实现类的队列
        for (SysQueueProducerAssign queueProducerAssign : queueProducerAssignList) {
            // 跳过未开启的产生类分配
            if (!"Y".equals(queueProducerAssign.getEnabledFlag())) {
                continue;
            }
            
            // Every enabled producer assignment is paired with every enabled handle assignment: 2
            // enabled producer assignments and 3 enabled handle assignments give 6 keys, each
            // pointing at this queue.
            for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
                // 跳过未开启的处理类分配
                if (!"Y".equals(queueHandleAssign.getEnabledFlag())) {
                    continue;
                }
                
                // Application and module come from the queue, the handle code from the handle
                // assignment, and the assign type and target from the producer assignment.
                QueueProducerHandleKey key = new QueueProducerHandleKey(
                        queue.getApplicationCode(),
                        queue.getQueueModuleCode(),
                        queueHandleAssign.getQueueHandleCode(),
                        queueProducerAssign.getAssignType(),
                        queueProducerAssign.getAssignTargetCode());
                
                this.addProducerHandleAssignQueue(key, queue);
            }
        }
    }
    
    /**
     * 增加消息队列对应的处理类信息。
     * @param queueHandleAssign 消息队列与处理类映射的信息。
     */
    protected void addHandleAssign(SysQueueHandleAssign queueHandleAssign) {
        // Only the producer assignments of the same queue are read; without any, no key can be
        // formed and nothing changes.
        List<SysQueueProducerAssign> queueEsAssignList = queueProducerAssignMapper
                .selectByQueueCode(queueHandleAssign.getQueueCode());
        if (queueEsAssignList == null || queueEsAssignList.isEmpty()) {
            return;
        }
        
        locker.lock();
        try {
            // The queue row is read from the database under the lock, and it must exist and be
            // enabled for any key to be added.
            SysQueues queue = queuesMapper.selectByPrimaryKey(queueHandleAssign.getQueueCode());
            // 跳过不存在或未开启的队列
            if (queue == null || !"Y".equals(queue.getEnabledFlag())) {
                return;
            }
            for (SysQueueProducerAssign queueProducerAssign : queueEsAssignList) {
                // 跳过未开启的产生类分配
                if (!"Y".equals(queueProducerAssign.getEnabledFlag())) {
                    continue;
                }
                // Pairs this one handle assignment with each enabled producer assignment of the
                // queue, one key per pair.
                QueueProducerHandleKey key = new QueueProducerHandleKey(
                        queue.getApplicationCode(),
                        queue.getQueueModuleCode(),
                        queueHandleAssign.getQueueHandleCode(),
                        queueProducerAssign.getAssignType(),
                        queueProducerAssign.getAssignTargetCode());
                this.addProducerHandleAssignQueue(key, queue);
            }
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 增加消息队列对应的生产者信息。
     * @param queueProducerAssign 消息队列与生产者映射信息。
     */
    protected void addProducerAssign(SysQueueProducerAssign queueProducerAssign) {
        // Only the handle assignments of the same queue are read; without any, no key can be
        // formed and nothing changes.
        List<SysQueueHandleAssign> handleAssignList = queueHandleAssignMapper
                .selectByQueueCode(queueProducerAssign.getQueueCode());
        if (handleAssignList == null || handleAssignList.isEmpty()) {
            return;
        }
        
        locker.lock();
        try {
            SysQueues queue = queuesMapper.selectByPrimaryKey(queueProducerAssign.getQueueCode());
            // 跳过不存在或未开启的队列
            if (queue == null || !"Y".equals(queue.getEnabledFlag())) {
                return;
            }
            for (SysQueueHandleAssign queueHandleAssign : handleAssignList) {
                // 跳过未开启的处理类分配
                if (!"Y".equals(queueHandleAssign.getEnabledFlag())) {
                    continue;
                }
                // Pairs this one producer assignment with each enabled handle assignment of the
                // queue, one key per pair.
                QueueProducerHandleKey key = new QueueProducerHandleKey(
                        queue.getApplicationCode(),
                        queue.getQueueModuleCode(),
                        queueHandleAssign.getQueueHandleCode(),
                        queueProducerAssign.getAssignType(),
                        queueProducerAssign.getAssignTargetCode());
                this.addProducerHandleAssignQueue(key, queue);
            }
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 删除消息队列对应的处理类信息，并停止相关的消息生产者。
     * @param queueHandleAssign 消息队列与处理类映射的信息。
     */
    protected void removeHandleAssign(SysQueueHandleAssign queueHandleAssign) {
        locker.lock();
        try {
            // Every key whose handle code matches is scanned, and within it every queue whose
            // queue code matches. The ConcurrentHashMap entry-set iterator and the snapshot
            // iterator of each set both allow the removals made inside these loops.
            for (Map.Entry<QueueProducerHandleKey, Set<SysQueues>> queueProducerHandleEntry 
                    : producerHandleQueues.entrySet()) {
                QueueProducerHandleKey queueProducerHandleKey = queueProducerHandleEntry.getKey();
                if (queueProducerHandleKey.getHandleCode().equals(queueHandleAssign.getQueueHandleCode())) {
                    for (SysQueues queue : queueProducerHandleEntry.getValue()) {
                        if (queue.getQueueCode().equals(queueHandleAssign.getQueueCode())) {
                           // The queue's producer is shut down even if the queue is still listed
                           // under other keys; a later getProducer through those keys creates a
                           // new one.
                           shutdownAndRemoveProdecer(queue);
                           queueProducerHandleEntry.getValue().remove(queue);
                           if (queueProducerHandleEntry.getValue().isEmpty()) {
                               // A key whose set has become empty is dropped, so the table holds
                               // only keys that lead to at least one queue.
                               producerHandleQueues.remove(queueProducerHandleEntry.getKey());
                           }
                        }
                    }
                }
            }
            
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 删除消息队列和生产者分配信息。
     * @param queueProducerAssign 消息队列与生产者分配信息。
     */
    protected void removeProducerAssign(SysQueueProducerAssign queueProducerAssign) {
        locker.lock();
        try {
            for (Map.Entry<QueueProducerHandleKey, Set<SysQueues>> queueProducerHandleEntry 
                    : producerHandleQueues.entrySet()) {
                QueueProducerHandleKey queueProducerHandleKey = queueProducerHandleEntry.getKey();
                // Only the key's assign target code is compared with the assignment; its assign
                // type is not checked.
                if (queueProducerHandleKey.getAssignTargetCode()
                        .equals(queueProducerAssign.getAssignTargetCode())) {
                    for (SysQueues queue : queueProducerHandleEntry.getValue()) {
                        if (queue.getQueueCode().equals(queueProducerAssign.getQueueCode())) {
                            shutdownAndRemoveProdecer(queue);
                           queueProducerHandleEntry.getValue().remove(queue);
                           if (queueProducerHandleEntry.getValue().isEmpty()) {
                               producerHandleQueues.remove(queueProducerHandleEntry.getKey());
                           }
                        }
                    }
                }
            }
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 删除保存的消息队列对应信息。
     * @param queue 消息队列信息。
     */
    protected void removeQueue(SysQueues queue) {
        // Removal is by queue code alone, so the queue leaves every key it appears under.
        removeQueue(queue.getQueueCode());
    }
    
    /**
     * 通过Key删除保存的消息队列数据。
     * @param queueCode 消息队列Key。
     */
    protected void removeQueue(String queueCode) {
        locker.lock();
        try {
            // Unlike the assignment removals, no part of the key is compared: a queue listed under
            // 6 keys is removed from all 6, and any key left empty is dropped.
            for (Map.Entry<QueueProducerHandleKey, Set<SysQueues>> queueEntry : producerHandleQueues.entrySet()) {
                for (SysQueues tempQueue : queueEntry.getValue()) {
                    if (queueCode.equals(tempQueue.getQueueCode())) {
                        shutdownAndRemoveProdecer(tempQueue);
                        queueEntry.getValue().remove(tempQueue);
                        if (queueEntry.getValue().isEmpty()) {
                            producerHandleQueues.remove(queueEntry.getKey());
                        }
                    }
                }
            }
            
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 删除并停止指定的消息队列的消息生产者。
     * @param queue 消息队列。
     */
    protected void shutdownAndRemoveProdecer(SysQueues queue) {
        // Callers often hold the lock already; ReentrantLock lets the same thread take it again.
        // Removing before shutdown means a later doGetProducer no longer finds this producer and
        // builds a fresh one.
        locker.lock();
        try {
            MessageProducer producer = producers.remove(queue);
            if (producer != null) {
                producer.shutdown();
            }
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 关闭所有的消息生产者。
     */
    protected void shutdownAllProducers() {
        locker.lock();
        try {
            // Entries stay in the map here; clear removes them afterwards.
            for (MessageProducer producer :  producers.values()) {
                producer.shutdown();
            }
        } finally {
            locker.unlock();
        }
    }
    
    /**
     * 清空并关闭所有初始化完毕的消息生产者。
     */
    protected void clear() {
        locker.lock();
        try {
            // Producers are shut down before the map is cleared, since once the map is emptied
            // they can no longer be reached to shut them down.
            this.shutdownAllProducers();
            producerHandleQueues.clear();
            producers.clear();
        } finally {
            locker.unlock();
        }
        
    }
    
    /**
     * 获取消息队列指向的生产者。<br />
     * 如果Producer在producers集合里不存在，则创建，并放入集合，防止重复创建。
     * @param queue 消息队列。
     * @return 消息生产者。
     */
    protected MessageProducer doGetProducer(SysQueues queue) {
        // The first read is made without the lock so that the common case, where a producer
        // already exists, does not wait on the lock.
        MessageProducer producer = producers.get(queue);
        if (producer == null) {
            locker.lock();
            try {
                // Checking again under the lock makes sure only one producer is created for a
                // queue when several threads miss at the same time.
                producer = producers.get(queue);
                if (producer == null) {
                    producer = createMessageProducer(queue);
                    // The producer is put in the map before startup is called.
                    producers.put(queue, producer);
                    producer.startup();
                }
            } finally {
                locker.unlock();
            }
        }
        return producer;
    }
    
    @Override
    public MessageProducer getProducer(
            String application, String queueModule, 
            String handleCode, String assignType, String assignTargetCode) {
        QueueProducerHandleKey queueProducerKey = new QueueProducerHandleKey(
                application, queueModule, handleCode, assignType, assignTargetCode);
        
        Set<SysQueues> queues = this.producerHandleQueues.get(queueProducerKey);

        logger.debug("producerHandleQueues::::" + this.producerHandleQueues.size());
        logger.debug("queueProducerKey::::" + queueProducerKey);
        logger.debug("queues::::" + queues);
        
        // A key with no table entry, or with an empty set, gives null rather than an exception.
        if (queues == null || queues.isEmpty()) {
            return null;
        }
        
        SysQueues queue = null;
        // With several queues one is chosen at random from a list copy: for 3 queues, nextInt(3)
        // picks index 0, 1 or 2 with equal chance on each call.
        if (queues.size() == 1) {
            queue = queues.iterator().next();
        } else {
            ArrayList<SysQueues> queueList = new ArrayList<SysQueues>(queues.size());
            queueList.addAll(queues);
            Random random = new Random();
            queue = queueList.get(random.nextInt(queueList.size()));
        }
        
        
        return this.doGetProducer(queue);
    }
    
    @Override
    public MessageProducer getProducer(String application, String queueCode) {
        
        // This overload skips the routing table and reads the queue row from the database, so it
        // works for a queue that has no assignments.
        SysQueues queue = queuesMapper.selectByPrimaryKey(queueCode);
        // Objects.equals also accepts a null application, which matches only a queue whose
        // application code is null.
        if (queue == null || !"Y".equals(queue.getEnabledFlag()) || !Objects.equals(application, queue.getApplicationCode())) {
            return null;
        }
        return this.doGetProducer(queue);
    }
    
    /**
     * 创建尚未启动的消息生产者。
     * @param queue 消息队列。
     * @return 消息生产者。 
     */
    protected abstract MessageProducer createMessageProducer(SysQueues queue);
    

    public String getQueuesCacheName() {
        return queuesCacheName;
    }

    /**
     * Cache names are read only in refresh, so a new name takes effect at the next refresh.
     */
    public void setQueuesCacheName(String queuesCacheName) {
        this.queuesCacheName = queuesCacheName;
    }

    public String getQueueProducerAssignCacheName() {
        return queueProducerAssignCacheName;
    }

    public void setQueueProducerAssignCacheName(String queueProducerAssignCacheName) {
        this.queueProducerAssignCacheName = queueProducerAssignCacheName;
    }

    public String getQueueHandleAssignCacheName() {
        return queueHandleAssignCacheName;
    }

    public void setQueueHandleAssignCacheName(String queueHandleAssignCacheName) {
        this.queueHandleAssignCacheName = queueHandleAssignCacheName;
    }

    public SysQueuesMapper getQueuesMapper() {
        return queuesMapper;
    }

    public void setQueuesMapper(SysQueuesMapper queuesMapper) {
        this.queuesMapper = queuesMapper;
    }

    public SysQueueProducerAssignMapper getQueueProducerAssignMapper() {
        return queueProducerAssignMapper;
    }

    public void setQueueProducerAssignMapper(SysQueueProducerAssignMapper queueProducerAssignMapper) {
        this.queueProducerAssignMapper = queueProducerAssignMapper;
    }

    public SysQueueHandleAssignMapper getQueueHandleAssignMapper() {
        return queueHandleAssignMapper;
    }

    public void setQueueHandleAssignMapper(SysQueueHandleAssignMapper queueHandleAssignMapper) {
        this.queueHandleAssignMapper = queueHandleAssignMapper;
    }

    public CacheApplication getCacheApplication() {
        return cacheApplication;
    }

    /**
     * The caches stay bound to the previous application until the next refresh.
     */
    public void setCacheApplication(CacheApplication cacheApplication) {
        this.cacheApplication = cacheApplication;
    }


}
