/*
 * Keeps an in-memory routing table from an (application, queue module, handle code, assign type,
 * assign target code) key to the enabled queue it resolves to. It also builds one pull consumer
 * per queue and handle lazily, on first lookup. refresh loads the three configuration caches,
 * clears both maps and rebuilds routes from each enabled cached queue's enabled producer and
 * handle assignments. It then attaches listeners that drop and re-add routes as queues and
 * assignments change, and dropping a route shuts down the consumer for that queue and handle.
 * Removals, clearing and consumer creation run under one reentrant lock, and subclasses build the
 * concrete consumer in createMessagePullConsumer.
 */
package com.jallavia.hollyhock.mq.manager;

import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;
import com.jallavia.hollyhock.cache.utils.HollyhockClassUtils;
import com.jallavia.hollyhock.common.HollyhockUncheckedException;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;
import com.jallavia.hollyhock.common.serializer.Serializer;
import com.jallavia.hollyhock.common.serializer.kryo.KryoSerializer;
import com.jallavia.hollyhock.mq.Constants;
import com.jallavia.hollyhock.mq.MQException;
import com.jallavia.hollyhock.mq.MQUncheckedException;
import com.jallavia.hollyhock.mq.consumer.MessageHandle;
import com.jallavia.hollyhock.mq.consumer.MessageHandleFactory;
import com.jallavia.hollyhock.mq.consumer.MessageHandleNotExistsException;
import com.jallavia.hollyhock.mq.consumer.MessagePullConsumer;
import com.jallavia.hollyhock.mq.dao.SysQueueHandleAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueHandlesMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueProducerAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueuesMapper;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueueProducerAssign;
import com.jallavia.hollyhock.mq.dto.SysQueues;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Implements ApplicationContextAware so Spring injects the context used to resolve handle
 * factories and handle beans.
 */
public abstract class AbstractQueuePullConsumerManager implements QueuePullConsumerManager,
		ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(AbstractQueuePullConsumerManager.class);
	
	protected ApplicationContext applicationContext;

	protected CacheApplication cacheApplication;

	protected Serializer serializer = new KryoSerializer();

	/**
	 * Cache names default to the DTO class names; refresh looks the three caches up by these
	 * names, so any change must be made before refresh.
	 */
	protected String queuesCacheName = SysQueues.class.getName();

	protected String queueProducerAssignCacheName = SysQueueProducerAssign.class
			.getName();

	protected String queueHandleAssignCacheName = SysQueueHandleAssign.class
			.getName();

	@Autowired
	protected SysQueuesMapper queuesMapper;

	@Autowired
	protected SysQueueProducerAssignMapper queueProducerAssignMapper;

	@Autowired
	protected SysQueueHandleAssignMapper queueHandleAssignMapper;

	@Autowired
	protected SysQueueHandlesMapper queueHandlesMapper;

	/**
	 * Set by refresh from cacheApplication and null until then, so the listener add and remove
	 * methods must not run earlier.
	 */
	protected LocalCache<SysQueues> queuesCache;

	protected LocalCache<SysQueueProducerAssign> queueProducerAssignCache;

	protected LocalCache<SysQueueHandleAssign> queueHandleAssignCache;

	/**
	 * Routing table where each key combines the queue's application and module with one enabled
	 * handle assignment and one enabled producer assignment; a queue with 2 producer targets and 2
	 * handles gets 4 keys, all pointing at that queue.
	 */
	protected Map<QueueProducerHandleKey, SysQueues> producerHandleQueues = new ConcurrentHashMap<QueueProducerHandleKey, SysQueues>();

	// a consumer per queue and handle: each handle consumes in its own group
	protected Map<SysQueueHandleAssign, MessagePullConsumer<?>> pullConsumers = new ConcurrentHashMap<SysQueueHandleAssign, MessagePullConsumer<?>>();

	/**
	 * Resolves the handle interface and implementation class names read from queue handle rows.
	 */
	protected ClassLoader classLoader = ClassUtils.getDefaultClassLoader();

	/**
	 * Must be reentrant: the removal methods hold it while calling shutdownAndRemoveConsumer,
	 * which locks it again, and clear nests shutdownAllconsumers the same way.
	 */
	protected Lock locker = new ReentrantLock();

	// queue本身的变化,更新handle和handle的关联
    protected CrudKeyValueDataChangeListener<SysQueues> queuesCacheListener = 
    		new CrudKeyValueDataChangeListener<SysQueues>() {
		// Reload notifications are ignored; a full rebuild happens only through refresh.
		public void handleDataReload(){}
		// A removed queue loses all its routes and consumers, found by the removed value's queue
		// code.
		@Override
		public void handleDataRemoved(String key, SysQueues value) {
			removeQueue(value);
		}
		// Clearing any of the three caches wipes both maps and shuts every consumer down, not only
		// those tied to this cache.
		@Override
		public void handleDataClear() {
			clear();
		}
		@Override
		public void handleDataChanged(String key, SysQueues value) {
			// The cache key is compared against each route's queue code; routes are rebuilt only
			// if the queue is still enabled, so a disabled queue ends with no routes.
			removeQueue(key);
        	if("Y".equals(value.getEnabledFlag())){
				addQueue(value);
        	}
		}
	};

    // queueProducerAssign的变化,更新handle到queue的关联
    protected CrudKeyValueDataChangeListener<SysQueueProducerAssign> queueProducerAssignCacheListener = 
    		new CrudKeyValueDataChangeListener<SysQueueProducerAssign>() {
		public void handleDataReload(){}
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
			// Removing first means an edited or disabled assignment leaves no stale routes; the
			// consumer is recreated lazily on the next lookup.
			removeProducerAssign(value);
        	if("Y".equals(value.getEnabledFlag())){
				addProducerAssign(value);
        	}
		}
	};

    // QueueHandleAssign的变化,更新handle到queue的关联
    protected CrudKeyValueDataChangeListener<SysQueueHandleAssign> queueHandleAssignCacheListener = 
    		new CrudKeyValueDataChangeListener<SysQueueHandleAssign>() {
		public void handleDataReload(){}
		@Override
		public void handleDataRemoved(String key, SysQueueHandleAssign value) {
			removeHandleAssign(value);
		}
		@Override
		public void handleDataClear() {
			clear();
		}
		@Override
		public void handleDataChanged(String key, SysQueueHandleAssign value) {
			// Drops every route for this handle on this queue, consumer included, and restores
			// them only when the assignment is enabled.
			removeHandleAssign(value);
        	if("Y".equals(value.getEnabledFlag())){
				addHandleAssign(value);
        	}
		}
	};

	/**
	 * Runs when a handle assignment becomes enabled, pairing it with each enabled producer
	 * assignment of the same queue as read from the database, not the caches. Nothing is added
	 * when the queue has no producer assignments, is missing or disabled, or is not in pull
	 * consumption mode.
	 */
	protected void addHandleAssign(SysQueueHandleAssign queueHandleAssign) {
		List<SysQueueProducerAssign> queueProducerAssignList = queueProducerAssignMapper
				.selectByQueueCode(queueHandleAssign.getQueueCode());
		if (queueProducerAssignList == null || queueProducerAssignList.isEmpty()) {
			return;
		}
		SysQueues queue = queuesMapper.selectByPrimaryKey(queueHandleAssign
				.getQueueCode());
		if(queue == null || !"Y".equals(queue.getEnabledFlag()) || !Constants.QUEUE_CONSUMPTION_MODE_PULL.equals(queue.getConsumptionMode())){
			return;
		}
		// The lock is taken only after the database reads, so those reads do not hold it.
		locker.lock();
		try {
			for (SysQueueProducerAssign queueProducerAssign : queueProducerAssignList) {
				if(!"Y".equals(queueProducerAssign.getEnabledFlag())){
					continue;
				}
				// Application and module come from the queue row, the handle code from this
				// assignment, and type and target from the producer assignment.
				QueueProducerHandleKey key = new QueueProducerHandleKey(
						queue.getApplicationCode(), queue.getQueueModuleCode(),
						queueHandleAssign.getQueueHandleCode(),
						queueProducerAssign.getAssignType(),
						queueProducerAssign.getAssignTargetCode());
				addProducerHandleAssignQueue(key, queue);
			}
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Mirror of addHandleAssign: pairs an enabled producer assignment with each enabled handle
	 * assignment of the same queue, under the same queue checks.
	 */
	protected void addProducerAssign(SysQueueProducerAssign queueProducerAssign) {

		List<SysQueueHandleAssign> handleAssignList = queueHandleAssignMapper
				.selectByQueueCode(queueProducerAssign.getQueueCode());
		if (handleAssignList == null || handleAssignList.isEmpty()) {
			return;
		}
		SysQueues queue = queuesMapper.selectByPrimaryKey(queueProducerAssign
				.getQueueCode());
		if(queue == null || !"Y".equals(queue.getEnabledFlag()) || !Constants.QUEUE_CONSUMPTION_MODE_PULL.equals(queue.getConsumptionMode())){
			return;
		}
		locker.lock();
		try {
			for (SysQueueHandleAssign queueHandleAssign : handleAssignList) {
				if(!"Y".equals(queueHandleAssign.getEnabledFlag())){
					continue;
				}
				QueueProducerHandleKey key = new QueueProducerHandleKey(
						queue.getApplicationCode(), queue.getQueueModuleCode(),
						queueHandleAssign.getQueueHandleCode(),
						queueProducerAssign.getAssignType(),
						queueProducerAssign.getAssignTargetCode());
				addProducerHandleAssignQueue(key, queue);
			}
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Rebuilds all routes for one queue as the cross product of its enabled producer and handle
	 * assignments. For example, targets X and Y with handles H1 and H2 yield keys (H1,X), (H1,Y),
	 * (H2,X) and (H2,Y) under the queue's application and module. Consumers are created later, by
	 * getPullConsumer.
	 */
	protected void addQueue(SysQueues queue) {
		
		// A null or disabled queue adds nothing.
		if (queue == null||!"Y".equals(queue.getEnabledFlag())) {
			return;
		}
		List<SysQueueProducerAssign> queueProducerAssignList = queueProducerAssignMapper
				.selectByQueueCode(queue.getQueueCode());
		List<SysQueueHandleAssign> queueHandleAssignList = queueHandleAssignMapper
				.selectByQueueCode(queue.getQueueCode());
		logger.debug("queue.getQueueCode():::"+queue.getQueueCode());
		logger.debug("queueProducerAssignList:::"+queueProducerAssignList);
		logger.debug("queueHandleAssignList:::"+queueHandleAssignList);
		for (SysQueueProducerAssign queueProducerAssign : queueProducerAssignList) {
			if(!"Y".equals(queueProducerAssign.getEnabledFlag())){
				continue;
			}
			for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
				if(!"Y".equals(queueHandleAssign.getEnabledFlag())){
					continue;
				}
				QueueProducerHandleKey key = new QueueProducerHandleKey(
						queue.getApplicationCode(), queue.getQueueModuleCode(),
						queueHandleAssign.getQueueHandleCode(),
						queueProducerAssign.getAssignType(),
						queueProducerAssign.getAssignTargetCode());
				addProducerHandleAssignQueue(key, queue);
			}
		}
	}

	/**
	 * Matches by handle code and queue code together, so routes for the same handle on other
	 * queues stay.
	 */
	protected void removeHandleAssign(SysQueueHandleAssign queueHandleAssign) {
		locker.lock();
		try {
			// Entries are removed while iterating; the default ConcurrentHashMap's iterators
			// tolerate this without ConcurrentModificationException.
			for (Map.Entry<QueueProducerHandleKey, SysQueues> queueProducerHandleEntry : producerHandleQueues
					.entrySet()) {
				QueueProducerHandleKey queueProducerHandleKey = queueProducerHandleEntry
						.getKey();
				SysQueues queue = queueProducerHandleEntry.getValue();
				if (queueProducerHandleKey.getHandleCode().equals(
						queueHandleAssign.getQueueHandleCode())
						&& queue.getQueueCode().equals(
								queueHandleAssign.getQueueCode())) {
					// Several routes can share one queue and handle; the first match shuts the
					// consumer down and later matches find none to remove.
					shutdownAndRemoveConsumer(queue, queueProducerHandleKey.getHandleCode());
					producerHandleQueues.remove(queueProducerHandleEntry.getKey());
				}
			}
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Matches on target code and queue code; the assign type is not part of the match.
	 */
	protected void removeProducerAssign(SysQueueProducerAssign queueProducerAssign) {
		locker.lock();
		try {
			for (Map.Entry<QueueProducerHandleKey, SysQueues> queueProducerHandleEntry : producerHandleQueues
					.entrySet()) {
				QueueProducerHandleKey queueProducerHandleKey = queueProducerHandleEntry
						.getKey();
				if (queueProducerHandleKey.getAssignTargetCode().equals(
						queueProducerAssign.getAssignTargetCode())
						&& queueProducerHandleEntry.getValue().getQueueCode()
								.equals(queueProducerAssign.getQueueCode())) {
					shutdownAndRemoveConsumer(queueProducerHandleEntry
							.getValue(), queueProducerHandleKey.getHandleCode());
					producerHandleQueues.remove(queueProducerHandleEntry
							.getKey());
				}
			}
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Plain put with no locking of its own; a later put for the same key replaces the queue.
	 */
	public void addProducerHandleAssignQueue(QueueProducerHandleKey key,
			SysQueues queue) {
		producerHandleQueues.put(key, queue);
	}

	protected void removeQueue(SysQueues queue) {
		removeQueue(queue.getQueueCode());
	}

	/**
	 * Receives a cache key from the queues listener and a queue code from removeQueue(SysQueues);
	 * both are compared against each route's queue code. A null code fails at the equals call once
	 * any route exists.
	 */
	protected void removeQueue(String queueCode) {
		locker.lock();
		try {
			for (Map.Entry<QueueProducerHandleKey, SysQueues> queueEntry : producerHandleQueues
					.entrySet()) {
				if (queueCode.equals(queueEntry.getValue().getQueueCode())) {
					shutdownAndRemoveConsumer(queueEntry.getValue(), queueEntry.getKey().getHandleCode());
					producerHandleQueues.remove(queueEntry.getKey());
				}
			}
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Does nothing when no consumer exists yet for this queue and handle, the usual case for
	 * routes never looked up.
	 */
	protected void shutdownAndRemoveConsumer(SysQueues queue, String handleCode) {
		locker.lock();
		try {
			MessagePullConsumer<?> consumer = pullConsumers.remove(consumerKey(queue, handleCode));
			if (consumer != null) {
				consumer.shutdown();
			}
		} finally {
			locker.unlock();
		}
	}
	/**
	 * Carries only queue code and handle code, so routes (H1,X) and (H1,Y) of one queue reach the
	 * same consumer.
	 */
	protected SysQueueHandleAssign consumerKey(SysQueues queue, String handleCode) {
		SysQueueHandleAssign key = new SysQueueHandleAssign();
		key.setQueueCode(queue.getQueueCode());
		key.setQueueHandleCode(handleCode);
		return key;
	}
    /**
     * Only stops consumers and leaves the map filled, which is why clear empties pullConsumers
     * afterwards.
     */
    protected void shutdownAllconsumers(){
        locker.lock();
        try {
            for (MessagePullConsumer<?> consumer : pullConsumers.values()) {
                consumer.shutdown();
            }
        } finally {
            locker.unlock();
        }
    }
    /**
     * Consumers are shut down before the map holding them is emptied; the reverse order would lose
     * them while still running.
     */
    protected void clear(){
        locker.lock();
        try {
        	shutdownAllconsumers();
        	producerHandleQueues.clear();
        	pullConsumers.clear();
        } finally {
            locker.unlock();
        }
    }

	/**
	 * Resolves the factory through the Spring context from the bean name, interface and
	 * implementation configured on the handle row. A null lookup result is returned as null, and
	 * getPullConsumer then falls back to containsMessageHandle. A lookup failure or a non-null
	 * object of the wrong type becomes MessageHandleNotExistsException.
	 */
	protected MessageHandleFactory getMessageHandleFactory(SysQueueHandles queueHandle) throws MessageHandleNotExistsException {
		Object obj = null;
		try{
			obj = HollyhockClassUtils.getBeanByNameIntefaceImplement(
					applicationContext, 
					queueHandle.getHandleFactoryBeanName(),
					queueHandle.getHandleFactoryInterface(), 
					queueHandle.getHandleFactoryImplements(), 
					classLoader);
		}catch(BeansException | ClassNotFoundException
				| InstantiationException | IllegalAccessException e){
			logger.error("get messageHandleFactory in queue handle【" + queueHandle.getQueueHandleCode()
					+ "】from beanFactory error:", e);
			throw new MessageHandleNotExistsException("get messageHandleFactory in queue handle【" + queueHandle.getQueueHandleCode()
					+ "】from beanFactory error:" , e);
		}
		if(obj != null && !(obj instanceof MessageHandleFactory)){
			throw new MessageHandleNotExistsException(
					"handleFactoryInterfaceClass【" + queueHandle.getHandleFactoryInterface() 
					+ "】in queueHandle【" + queueHandle.getQueueHandleCode()
					+ "】 doesn't implement MessageHandleFactory!");
		}
		return (MessageHandleFactory)obj;
	}

	/**
	 * Checks a bean name, then an interface name, then an implementation class name; the first
	 * non-empty one decides. A bean name needs only to exist in the context, an interface must
	 * load and have a bean, and an implementation class must load and implement MessageHandle.
	 */
	protected boolean containsMessageHandle(SysQueueHandles queueHandle) {

		String beanName = queueHandle.getHandleBeanName();
		if (!StringUtils.isEmpty(queueHandle.getHandleBeanName())) {
			return applicationContext.containsBean(beanName);
		}

		String interfaceName = queueHandle.getHandleInterface();
		if (!StringUtils.isEmpty(interfaceName)) {
			try {
				Class<?> objClass = null;
				try {
					objClass = ClassUtils.forName(interfaceName, classLoader);
				} catch (ClassNotFoundException | LinkageError e) {
					return false;
				}
				Object obj = applicationContext.getBean(objClass);
				// getBean throws instead of returning null when no bean of the type exists, and
				// the outer catch turns that into false.
				return obj != null;
			} catch (NoSuchBeanDefinitionException e) {
				return false;
			}
		}

		String implementName = queueHandle.getHandleImplements();
		if (!StringUtils.isEmpty(implementName)) {
			Class<?> implementClass = null;
			try {
				implementClass = ClassUtils
						.forName(implementName, classLoader);
			} catch (ClassNotFoundException | LinkageError e) {
				return false;
			}
			// A class that loads but is not a MessageHandle is a configuration error and throws
			// instead of returning false.
			if (!MessageHandle.class.isAssignableFrom(implementClass)) {
				throw new MQUncheckedException("handleImplementClass【"
						+ queueHandle.getHandleImplements()
						+ "】in queueHandle【"
						+ queueHandle.getQueueHandleCode()
						+ "】 doesn't implement MessageHandle!");
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the key has no route, the handle row is missing, its factory lookup fails,
	 * or neither factory nor handle is available. Otherwise it returns the shared consumer for the
	 * route's queue and handle, created and started on first use.
	 */
	public MessagePullConsumer<?> getPullConsumer(String application,
			String queueModule, String handleCode, String assignType,
			String assignTargetCode) {
		QueueProducerHandleKey queueProducerKey = new QueueProducerHandleKey(
				application, queueModule, handleCode, assignType,
				assignTargetCode);
		SysQueues queue = producerHandleQueues.get(queueProducerKey);
		logger.debug("producerHandleQueues::::"+producerHandleQueues.size());
		logger.debug("queueProducerKey::::"+queueProducerKey);
		logger.debug("queue::::"+queue);
		if (queue == null) {
			return null;
		}
		SysQueueHandleAssign consumerKey = consumerKey(queue, handleCode);
		MessagePullConsumer<?> consumer = pullConsumers.get(consumerKey);
		// Double-checked: the unlocked read serves the common case, and the locked re-read keeps
		// two threads from each creating and starting a consumer for the same queue and handle.
		if (consumer == null) {
			locker.lock();
			try {
				consumer = pullConsumers.get(consumerKey);
				if (consumer == null) {
					SysQueueHandles queueHandle = queueHandlesMapper
							.selectByPrimaryKey(handleCode);
					if (queueHandle != null) {
						MessageHandleFactory messageHandleFactory = null;
						try {
							messageHandleFactory = getMessageHandleFactory(queueHandle);
						} catch (MessageHandleNotExistsException e) {
							// Returning inside the try still runs the finally block, so the lock
							// is released.
							return null;
						}
						if (messageHandleFactory == null
								&& !containsMessageHandle(queueHandle)) {
							return null;
						}
						consumer = createMessagePullConsumer(queue,
								queueHandle, messageHandleFactory);
						try{
							// Started before it is stored: if startup fails, the wrapped exception
							// propagates, nothing is cached and the next call tries again.
							consumer.startup();
						} catch (MQException e) {
							throw new MQUncheckedException(e);
						}
						pullConsumers.put(consumerKey, consumer);
					}
				}
			} finally {
				locker.unlock();
			}
		}
		return consumer;
	}

	/**
	 * Shuts every consumer down and empties both maps.
	 */
	public void destroy() throws Exception {
		clear();
	}

	public void afterPropertiesSet() throws Exception {
		refresh();
	}

	/**
	 * Rebuilds all state from the caches under the lock; listeners are removed and then added
	 * after the rebuild, so a repeated refresh leaves each listener added once more, not piled on.
	 */
	public void refresh() {
		locker.lock();
		try {
			if (cacheApplication == null) {
				// 缺省将配置中心作为缺省的Application
				cacheApplication = ContainerHolder.getInstance().getContainer().getCacheApplication(
						new SysApplicationInfo("BasicServiceConfigurationCenter", "ConfigurationCenter", "ConfigurationCenter"));
			}
			// Unchecked casts: the caches under these names must hold the matching DTO types, or a
			// ClassCastException surfaces when entries are read.
			queuesCache = (LocalCache<SysQueues>) cacheApplication.getCache(queuesCacheName);
			queueProducerAssignCache = (LocalCache<SysQueueProducerAssign>) cacheApplication
					.getCache(queueProducerAssignCacheName);
			queueHandleAssignCache = (LocalCache<SysQueueHandleAssign>) cacheApplication
					.getCache(queueHandleAssignCacheName);

			// Clearing before rebuilding keeps routes and consumers from an earlier refresh from
			// surviving.
			clear();
			for (SysQueues queue : queuesCache.getAll().values()) {
				addQueue(queue);
			}

			removeCacheListeners();
			addCacheListeners();
		} catch (CrudException e) {
			throw new HollyhockUncheckedException("get queues config from cache error:", e);
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Needs the caches set by refresh and is called only from it here.
	 */
	protected void addCacheListeners() {
		queuesCache.addListener(queuesCacheListener);
		queueProducerAssignCache.addListener(queueProducerAssignCacheListener);
		queueHandleAssignCache.addListener(queueHandleAssignCacheListener);
	}

	protected void removeCacheListeners() {
		queuesCache.removeListener(queuesCacheListener);
		queueProducerAssignCache.removeListener(queueProducerAssignCacheListener);
		queueHandleAssignCache.removeListener(queueHandleAssignCacheListener);
	}

	/**
	 * Called under the lock on the first lookup for a queue and handle; the caller starts the
	 * result. messageHandleFactory may be null when the handle was found by containsMessageHandle
	 * instead.
	 */
	protected abstract MessagePullConsumer<?> createMessagePullConsumer(SysQueues queue, SysQueueHandles queueHandle,
			MessageHandleFactory messageHandleFactory) ;


	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Spring calls this before initialization; refresh and handle resolution use the stored
	 * context.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public String getQueuesCacheName() {
		return queuesCacheName;
	}

	public void setQueuesCacheName(String queuesCacheName) {
		this.queuesCacheName = queuesCacheName;
	}

	public String getQueueProducerAssignCacheName() {
		return queueProducerAssignCacheName;
	}

	public void setQueueProducerAssignCacheName(
			String queueProducerAssignCacheName) {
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

	public void setQueueProducerAssignMapper(
			SysQueueProducerAssignMapper queueProducerAssignMapper) {
		this.queueProducerAssignMapper = queueProducerAssignMapper;
	}

	public SysQueueHandleAssignMapper getQueueHandleAssignMapper() {
		return queueHandleAssignMapper;
	}

	public void setQueueHandleAssignMapper(
			SysQueueHandleAssignMapper queueHandleAssignMapper) {
		this.queueHandleAssignMapper = queueHandleAssignMapper;
	}

	public SysQueueHandlesMapper getQueueHandlesMapper() {
		return queueHandlesMapper;
	}

	public void setQueueHandlesMapper(SysQueueHandlesMapper queueHandlesMapper) {
		this.queueHandlesMapper = queueHandlesMapper;
	}

	public LocalCache<SysQueues> getQueuesCache() {
		return queuesCache;
	}

	public void setQueuesCache(LocalCache<SysQueues> queuesCache) {
		this.queuesCache = queuesCache;
	}

	public LocalCache<SysQueueProducerAssign> getQueueProducerAssignCache() {
		return queueProducerAssignCache;
	}

	public void setQueueProducerAssignCache(
			LocalCache<SysQueueProducerAssign> queueProducerAssignCache) {
		this.queueProducerAssignCache = queueProducerAssignCache;
	}

	public LocalCache<SysQueueHandleAssign> getQueueHandleAssignCache() {
		return queueHandleAssignCache;
	}

	public void setQueueHandleAssignCache(
			LocalCache<SysQueueHandleAssign> queueHandleAssignCache) {
		this.queueHandleAssignCache = queueHandleAssignCache;
	}

	public Map<QueueProducerHandleKey, SysQueues> getProducerHandleQueues() {
		return producerHandleQueues;
	}

	/**
	 * A replacement map must allow removal during iteration, as the removal methods do that.
	 */
	public void setProducerHandleQueues(
			Map<QueueProducerHandleKey, SysQueues> producerHandleQueues) {
		this.producerHandleQueues = producerHandleQueues;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public Lock getLocker() {
		return locker;
	}

	/**
	 * The nested locking in the removal and clear methods requires a reentrant lock.
	 */
	public void setLocker(Lock locker) {
		this.locker = locker;
	}

	public CrudKeyValueDataChangeListener<SysQueueProducerAssign> getQueueProducerAssignCacheListener() {
		return queueProducerAssignCacheListener;
	}

	public void setQueueProducerAssignCacheListener(
			CrudKeyValueDataChangeListener<SysQueueProducerAssign> queueProducerAssignCacheListener) {
		this.queueProducerAssignCacheListener = queueProducerAssignCacheListener;
	}

	public CrudKeyValueDataChangeListener<SysQueueHandleAssign> getQueueHandleAssignCacheListener() {
		return queueHandleAssignCacheListener;
	}

	public void setQueueHandleAssignCacheListener(
			CrudKeyValueDataChangeListener<SysQueueHandleAssign> queueHandleAssignCacheListener) {
		this.queueHandleAssignCacheListener = queueHandleAssignCacheListener;
	}

	public Serializer getSerializer() {
		return serializer;
	}

	public void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}

	public CacheApplication getCacheApplication() {
		return cacheApplication;
	}

	public void setCacheApplication(CacheApplication cacheApplication) {
		this.cacheApplication = cacheApplication;
	}


}
