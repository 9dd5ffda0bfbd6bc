/*
 * Keeps a set of running push consumers, one per queue-handle assignment, in step with queue
 * configuration held in four local caches and the database mappers. refresh resolves the caches,
 * stops every consumer and then starts one for each enabled assignment of each enabled push-mode
 * queue that is subscribed by code or by group, and finally re-attaches the cache listeners. Those
 * listeners react to removals, changes, clears and reloads by stopping the affected consumers and
 * starting fresh ones from database state. Starting a consumer resolves a handler factory or
 * handler bean from the Spring context and leaves building the consumer itself to
 * createMessagePushConsumer in subclasses. Every change to pushConsumers happens while holding the
 * one reentrant lock.
 */
package com.jallavia.hollyhock.mq.manager;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;
import com.jallavia.hollyhock.cache.utils.HollyhockClassUtils;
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
import com.jallavia.hollyhock.mq.consumer.MessagePushConsumer;
import com.jallavia.hollyhock.mq.dao.SysQueueHandleAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueHandlesMapper;
import com.jallavia.hollyhock.mq.dao.SysQueueProducerAssignMapper;
import com.jallavia.hollyhock.mq.dao.SysQueuesMapper;
import com.jallavia.hollyhock.mq.dto.SysFrontEndSystems;
import com.jallavia.hollyhock.mq.dto.SysQueueHandleAssign;
import com.jallavia.hollyhock.mq.dto.SysQueueHandles;
import com.jallavia.hollyhock.mq.dto.SysQueueProducerAssign;
import com.jallavia.hollyhock.mq.dto.SysQueues;

import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * Subclasses supply only createMessagePushConsumer. afterPropertiesSet runs refresh and destroy
 * stops all consumers and detaches listeners, so the subscription sets and mappers must be set
 * before the first refresh.
 */
public abstract class AbstractQueuePushConsumerManager implements QueuePushConsumerManager,ApplicationContextAware {
		private static final Logger logger = LoggerFactory.getLogger(AbstractQueuePushConsumerManager.class);
		
		/**
		 * Passed to the class lookups for handler and factory names; left null unless
		 * setClassLoader is called.
		 */
		protected ClassLoader classLoader;
		
		protected ApplicationContext applicationContext;  
		
		/**
		 * Defaults to a KryoSerializer and can be replaced through setSerializer.
		 */
		protected Serializer serializer = new KryoSerializer();
		
		/**
		 * A queue with no group code is matched against this set by the listeners, addQueue and
		 * removeQueue; refresh requires this set or subscribeQueueGroupCodes to be non-empty.
		 */
		protected Set<String> subscribeQueueCodes;
		
		/**
		 * A queue that has a group code is matched against this set, not against
		 * subscribeQueueCodes, by the assignment listener, addQueue and removeQueue.
		 */
		protected Set<String> subscribeQueueGroupCodes;
		
		/**
		 * If still null when refresh runs, it is fetched from the container using fixed
		 * application info.
		 */
		protected CacheApplication cacheApplication;
		
		/**
		 * Set by each refresh from cacheApplication under queuesCacheName; refresh throws rather
		 * than leave it null.
		 */
		protected LocalCache<SysQueues> queuesCache;
		
		protected LocalCache<SysQueueHandles> queueHandlesCache;
		
		protected LocalCache<SysQueueHandleAssign> queueHandleAssignCache;
		protected LocalCache<SysFrontEndSystems> sysFrontEndSystemsCache;
		@Autowired
		protected SysQueueHandleAssignMapper queueHandleAssignMapper;
		@Autowired
		protected SysQueueHandlesMapper queueHandlesMapper;
		@Autowired
		protected SysQueuesMapper queuesMapper;
		@Autowired
		protected SysQueueProducerAssignMapper sysQueueProducerAssignMapper;
		
		/**
		 * Cache names default to the DTO class names, so the SysQueues cache is looked up under
		 * SysQueues.class.getName() unless a setter changes it.
		 */
		protected String queuesCacheName = SysQueues.class.getName();
		
		protected String queueHandlesCacheName = SysQueueHandles.class.getName();
		
		protected String queueHandleAssignCacheName = SysQueueHandleAssign.class.getName();
		
		protected String sysFrontEndSystemCacheName = SysFrontEndSystems.class.getName();
		
		/**
		 * One consumer per assignment; lookups rely on SysQueueHandleAssign's equals and hashCode.
		 * ConcurrentHashMap lets the loops below remove entries while iterating without a
		 * ConcurrentModificationException.
		 */
		protected Map<SysQueueHandleAssign,MessagePushConsumer<?>> pushConsumers = new ConcurrentHashMap<SysQueueHandleAssign,MessagePushConsumer<?>>();
		
		/**
		 * Reentrant, so nested calls such as refresh to clear to shutdownAllConsumer can take it
		 * again on the same thread.
		 */
		protected Lock locker = new ReentrantLock();
		
		/**
		 * Keeps consumers in step with handle records: a removed or changed handle stops every
		 * consumer whose assignment names that handle code.
		 */
		protected CrudKeyValueDataChangeListener<SysQueueHandles> queueHandleCacheListener = new CrudKeyValueDataChangeListener<SysQueueHandles>() {

			@Override
			public void handleDataRemoved(String key, SysQueueHandles value) {
				removeQueueHandle(value);
			}

			@Override
			public void handleDataClear() {
				// A clear of any of the four caches stops and drops all consumers; nothing
				// restarts until a reload or another refresh.
				clear();
			}

			@Override
			public void handleDataChanged(String key, SysQueueHandles value) {
				// The old consumers must go first because readyStartConsumer returns early for a
				// key already in pushConsumers, so new handle settings would otherwise never take
				// effect.
				removeQueueHandle(value);
				if("Y".equals(value.getEnabledFlag())){
					addQueueHandle(value);
				}
			}

			@Override
			public void handleDataReload() {
				// A reload runs the full refresh, which also re-attaches every listener.
				refresh();
			} 
			
		};
		
		/**
		 * Reacts to assignment records; a changed assignment is restarted only if enabled and its
		 * queue is subscribed.
		 */
		protected CrudKeyValueDataChangeListener<SysQueueHandleAssign> queueHandleAssignCacheListener = new CrudKeyValueDataChangeListener<SysQueueHandleAssign>() {

			@Override
			public void handleDataRemoved(String key, SysQueueHandleAssign value) {
				shutdownAndRemoveConsumer(value);
			}

			@Override
			public void handleDataClear() {
				clear();
			}

			@Override
			public void handleDataChanged(String key, SysQueueHandleAssign value) {
				// Stops any consumer under an equal key, so a disabled assignment is left without
				// one.
				shutdownAndRemoveConsumer(value);
				if("Y".equals(value.getEnabledFlag())){
					// The queue is read from the database rather than from queuesCache.
					SysQueues queue = queuesMapper.selectByPrimaryKey(value.getQueueCode());
					// A grouped queue counts only through its group, an ungrouped one only through
					// its code. Example: a queue with code Q and group G, with subscribeQueueCodes
					// {Q} and no groups, is not subscribed here, though isSubscribedByCodeOrGroup
					// would accept it.
					boolean subscribed = queue != null && (queue.getQueueGroupCode() == null
							? subscribeQueueCodes != null && subscribeQueueCodes.contains(queue.getQueueCode())
							: subscribeQueueGroupCodes != null && subscribeQueueGroupCodes.contains(queue.getQueueGroupCode()));
					if (subscribed) {
						addQueueHandleAssign(queue, value);
					}
				} 
			}

			@Override
			public void handleDataReload() {
				refresh();
			} 
			
		};
		
		/**
		 * Reacts to queue records; a changed queue is restarted only when it is enabled and in
		 * push mode.
		 */
		protected CrudKeyValueDataChangeListener<SysQueues> queuesCacheListener = new CrudKeyValueDataChangeListener<SysQueues>() {

			@Override
			public void handleDataRemoved(String key, SysQueues value) {
				removeQueue(value);
			}

			@Override
			public void handleDataClear() {
				clear();
			}

			@Override
			public void handleDataChanged(String key, SysQueues value) {
				// removeQueue stops the queue's consumers only if the queue is subscribed;
				// addQueue then applies the same subscription rule before starting them again.
				removeQueue(value);
				if("Y".equals(value.getEnabledFlag())){
					if(Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(value.getConsumptionMode())){
						addQueue(value);
					}
				}
			}

			@Override
			public void handleDataReload() {
				refresh();
			}
		};
		

		/**
		 * Reacts to front-end system records by restarting or stopping the consumers of queues
		 * that system is assigned to produce to.
		 */
		protected CrudKeyValueDataChangeListener<SysFrontEndSystems> sysFrontEndSystemsCacheListener = new CrudKeyValueDataChangeListener<SysFrontEndSystems>(){

			@Override
			public void handleDataClear() {
				clear();
				
			}

			@Override
			public void handleDataRemoved(String key, SysFrontEndSystems value) {
				logger.debug("remove sys front...");
				removeSysFront(value);
				
			}

			@Override
			public void handleDataChanged(String key, SysFrontEndSystems value) {
				logger.debug("modify sys front....");
				// Producer assignments are fetched for the system's external code with the type
				// literal "ES"; each subscribed queue among them has all its handle assignments
				// restarted.
				List<SysQueueProducerAssign> queueProducerAssignList = sysQueueProducerAssignMapper.selectByExternalSystemCode(value.getExternalSystemCode(), "ES");
				for (SysQueueProducerAssign assign : queueProducerAssignList) {
		    		// Uses the looser rule that a match on either code or group is enough.
		    		if (isSubscribedByCodeOrGroup(queuesMapper.selectByPrimaryKey(assign.getQueueCode()))) {
		    			List<SysQueueHandleAssign> queueHandleAssignList = queueHandleAssignMapper.selectByQueueCode(assign.getQueueCode()); 
		    			for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
		    				logger.debug("shutdown queueHandleAssign 【"+queueHandleAssign.getQueueHandleCode()+"】.");
		    				// Each assignment is stopped, then started again only if enabled, with
		    				// its queue re-read from the database.
		    				shutdownAndRemoveConsumer(queueHandleAssign);
		    				if("Y".equals(queueHandleAssign.getEnabledFlag())){
		    		    		SysQueues queue = queuesMapper.selectByPrimaryKey(queueHandleAssign.getQueueCode());
		    					addQueueHandleAssign(queue, queueHandleAssign);
		    					
		    				} 
						}
					}
				}
				
				
			}

			@Override
			public void handleDataReload() {
				refresh();
				
			}
			
		};
		
		/**
		 * Stored for getMessageHandleFactory and containsMessageHandle, which need it before any
		 * consumer can start.
		 */
		@Override
		public void setApplicationContext(ApplicationContext applicationContext)
				throws BeansException {
			this.applicationContext = applicationContext;
		}

		/**
		 * Rebuilds all consumers from database state under the lock, then re-attaches listeners;
		 * it runs at startup and on each cache reload.
		 */
		public void refresh(){
			locker.lock();
			try {
				
				// The check runs before anything is stopped, so a rejected refresh leaves the
				// current consumers running.
				boolean checkSubQueue = subscribeQueueCodes==null || subscribeQueueCodes.isEmpty();
				boolean checkSubQueueGroup = subscribeQueueGroupCodes==null || subscribeQueueGroupCodes.isEmpty();
				if (checkSubQueue && checkSubQueueGroup) {
					throw new MQUncheckedException("queueCodeList and queueGroupCodeList can' t be empty together in RocketmqConsumerManager!");
				}
				
				// A cacheApplication supplied through the setter skips this container lookup.
				if (cacheApplication == null) {
					SysApplicationInfo info = new SysApplicationInfo();
					info.setProductLine("BasicServiceConfigurationCenter");
					info.setApplicationGroup("ConfigurationCenter");
					info.setApplication("ConfigurationCenter");
					cacheApplication = ContainerHolder.getInstance().getContainer().getCacheApplication(info);
				}
				
				// A missing cache throws before clear, so existing consumers are left alone in
				// that case too.
				queuesCache = (LocalCache<SysQueues>)cacheApplication.getCache(queuesCacheName);
				if (queuesCache == null) {
					throw new CacheUncheckedException("cache【"+queuesCacheName+"】can not be null in "+this.getClass().getSimpleName());
				}
				
				queueHandleAssignCache = (LocalCache<SysQueueHandleAssign>)cacheApplication.getCache(queueHandleAssignCacheName);
				if (queueHandleAssignCache == null) {
					throw new CacheUncheckedException("cache【"+queueHandleAssignCacheName+"】can not be null in "+this.getClass().getSimpleName());
				}

				queueHandlesCache = (LocalCache<SysQueueHandles>)cacheApplication.getCache(queueHandlesCacheName);
				if (queueHandlesCache == null) {
					throw new CacheUncheckedException("cache【"+queueHandlesCacheName+"】can not be null in "+this.getClass().getSimpleName());
				}
				
				sysFrontEndSystemsCache = (LocalCache<SysFrontEndSystems>)cacheApplication.getCache(sysFrontEndSystemCacheName);
				if (sysFrontEndSystemsCache == null) {
					throw new CacheUncheckedException("cache【"+sysFrontEndSystemCacheName+"】can not be null in "+this.getClass().getSimpleName());
				}
				// Everything stops first so the rebuild starts from an empty map and reflects only
				// current records.
				clear();
				// Groups are processed before codes; a queue reached both ways starts each
				// assignment once because readyStartConsumer skips keys already present.
				if (subscribeQueueGroupCodes != null && !subscribeQueueGroupCodes.isEmpty()) {
					for (String queueGroupCode : subscribeQueueGroupCodes) {
						List<SysQueues> sysQueues = queuesMapper.selectByGroup(queueGroupCode);
						for (SysQueues queue: sysQueues) {
							if (queue != null && "Y".equals(queue.getEnabledFlag()) && Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(queue.getConsumptionMode())) {
								
								List<SysQueueHandleAssign> queueHandleAssignList =  queueHandleAssignMapper.selectByQueueCode(queue.getQueueCode());
								for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
									addQueueHandleAssign(queue, queueHandleAssign);
								}
							} 
							
						}
						
					}
				}
				
				if (subscribeQueueCodes != null && !subscribeQueueCodes.isEmpty()) {
					for (String queueCode : subscribeQueueCodes) {
										
						// Each listed code is loaded by primary key; a missing, disabled or
						// non-push queue is skipped.
						SysQueues queue = queuesMapper.selectByPrimaryKey(queueCode);
						
						if (queue != null && "Y".equals(queue.getEnabledFlag()) && Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(queue.getConsumptionMode())) {
							
							List<SysQueueHandleAssign> queueHandleAssignList =  queueHandleAssignMapper.selectByQueueCode(queueCode);
							for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
								addQueueHandleAssign(queue, queueHandleAssign);
							}
						} 
					}
				}
				// Listeners are detached and re-attached on the caches just fetched, which may be
				// different instances if cacheApplication or the cache names changed.
				removeCacheListeners();
				addCacheListeners();
			}finally{
				locker.unlock();
			}
		}
		

		/**
		 * Needs the cache fields set by refresh; before that they are null.
		 */
		protected void addCacheListeners(){
			queuesCache.addListener(queuesCacheListener);
			queueHandlesCache.addListener(queueHandleCacheListener);
			queueHandleAssignCache.addListener(queueHandleAssignCacheListener);
			sysFrontEndSystemsCache.addListener(sysFrontEndSystemsCacheListener);
			
		}
		
		/**
		 * Also called from destroy; it needs the cache fields to have been set by a refresh.
		 */
		protected void removeCacheListeners(){
			queuesCache.removeListener(queuesCacheListener);
			queueHandlesCache.removeListener(queueHandleCacheListener);
			queueHandleAssignCache.removeListener(queueHandleAssignCacheListener);
			sysFrontEndSystemsCache.removeListener(sysFrontEndSystemsCacheListener);
		}
		
		
		/**
		 * Returns true when the queue is enabled, push-mode and subscribed, and its assignments
		 * were passed on, even if none of them started a consumer.
		 */
		protected boolean addQueue(SysQueues queue){
			if (queue != null && "Y".equals(queue.getEnabledFlag())) {
				if (!Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(queue.getConsumptionMode())) {
					return false;
				}
				
				// The group code is taken from the database record, not from the value passed in.
				SysQueues sysqueue = queuesMapper.selectQueueCode(queue.getQueueCode());
				
				if (sysqueue.getQueueGroupCode() == null) {
					boolean queueCode = subscribeQueueCodes != null && !subscribeQueueCodes.isEmpty() && subscribeQueueCodes.contains(queue.getQueueCode());
					if (queueCode) {
						addQueueHandleAssignByAssignList(queue); 
						return true; 
					}
				}else {

					boolean groupCode =  subscribeQueueGroupCodes != null && !subscribeQueueGroupCodes.isEmpty() && subscribeQueueGroupCodes.contains(sysqueue.getQueueGroupCode());
					if (groupCode){
						addQueueHandleAssignByAssignList(queue);  
						return true; 
					}
					
				}
			}
			
			return false;
		}
		
		/**
		 * Disabled assignments are filtered later by addQueueHandleAssign.
		 */
		protected void addQueueHandleAssignByAssignList(SysQueues queue){
			locker.lock();
			try {
				List<SysQueueHandleAssign> queueHandleAssignList =  queueHandleAssignMapper.selectByQueueCode(queue.getQueueCode());
				for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
					addQueueHandleAssign(queue, queueHandleAssign);
				}
				
				
			}finally{
				locker.unlock();
			}
		}
		
		/**
		 * Rescans every subscribed queue and starts only the assignments that name this handle.
		 * Codes are scanned whether or not the queue has a group, so this is looser than the
		 * listeners' subscription rule.
		 */
		protected void addQueueHandle(SysQueueHandles queueHandle){
			if(queueHandle == null || !"Y".equals(queueHandle.getEnabledFlag())) return;
			locker.lock();
			try {
				
				if (subscribeQueueGroupCodes != null && !subscribeQueueGroupCodes.isEmpty()) {
					for (String queueGroup : subscribeQueueGroupCodes) {
						List<SysQueues> queuesList = queuesMapper.selectByGroup(queueGroup);
						for (SysQueues queue : queuesList) {
							if (queue != null && "Y".equals(queue.getEnabledFlag()) && Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(queue.getConsumptionMode())) {
								List<SysQueueHandleAssign> queueHandleAssignList =  queueHandleAssignMapper.selectByQueueCode(queue.getQueueCode());
								for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
									
									if (queueHandle.getQueueHandleCode().equals(queueHandleAssign.getQueueHandleCode())) {
										addQueueHandleAssign(queue, queueHandleAssign);
										
									}
								}
							}
						}
					}
				}
				
				if (subscribeQueueCodes != null && !subscribeQueueCodes.isEmpty()) {
					for (String queueCode : subscribeQueueCodes) {
						SysQueues queue = queuesMapper.selectByPrimaryKey(queueCode);
						if (queue != null && "Y".equals(queue.getEnabledFlag()) && Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(queue.getConsumptionMode())) {

								List<SysQueueHandleAssign> queueHandleAssignList =  queueHandleAssignMapper.selectByQueueCode(queueCode);
								for (SysQueueHandleAssign queueHandleAssign : queueHandleAssignList) {
									
									if (queueHandle.getQueueHandleCode().equals(queueHandleAssign.getQueueHandleCode())) {
										
										addQueueHandleAssign(queue, queueHandleAssign);
										
									}
								}
					
						}
					}
				}
				
				
					
			}finally{
				locker.unlock();
			}
		}
		
		/**
		 * Stops every consumer whose assignment names this handle code, whatever its queue.
		 */
		protected void removeQueueHandle(SysQueueHandles queueHandle){
			locker.lock();
			try {
				
				for(Map.Entry<SysQueueHandleAssign,MessagePushConsumer<?>> entry : pushConsumers.entrySet()) {
					if (entry.getKey().getQueueHandleCode().equals(queueHandle.getQueueHandleCode())) {
						
						shutdownAndRemoveConsumer(entry.getKey()); 
						
					}
					
				}	
				
			}finally{
				locker.unlock();
			}
		}
		
		/**
		 * Uses the passed record's group code: grouped queues count only through
		 * subscribeQueueGroupCodes, ungrouped ones only through subscribeQueueCodes.
		 */
		protected void removeQueue(SysQueues queue){
			if(queue.getQueueGroupCode() == null) {
				boolean queueCode = subscribeQueueCodes != null && !subscribeQueueCodes.isEmpty() && subscribeQueueCodes.contains(queue.getQueueCode());
				if(queueCode){
					shutdownAndRemoveConsumerIfExist(queue);
					
					}
			}else {
				boolean groupCode = subscribeQueueGroupCodes != null && !subscribeQueueGroupCodes.isEmpty() && subscribeQueueGroupCodes.contains(queue.getQueueGroupCode());
				if(groupCode){
					shutdownAndRemoveConsumerIfExist(queue);
					}
			}
		}
		
		/**
		 * whether a front-end system's queue is subscribed, by its code or by its group
		 */
		protected boolean isSubscribedByCodeOrGroup(SysQueues queue){
			// Either match is enough: code Q with group G is subscribed if Q or G is listed; a
			// null queue gives false.
			return queue != null && (subscribeQueueCodes != null && subscribeQueueCodes.contains(queue.getQueueCode())
					|| subscribeQueueGroupCodes != null && subscribeQueueGroupCodes.contains(queue.getQueueGroupCode()));
		}
		
		/**
		 * Stops the consumers of each subscribed queue the system is assigned to produce to;
		 * unlike a change event, nothing is restarted.
		 */
		protected void removeSysFront(SysFrontEndSystems sysFront){
			List<SysQueueProducerAssign> queueProducerAssignList = sysQueueProducerAssignMapper.selectByExternalSystemCode(sysFront.getExternalSystemCode(), "ES");
			for (SysQueueProducerAssign assign : queueProducerAssignList) {
				SysQueues queue = queuesMapper.selectQueueCode(assign.getQueueCode());	
				if (isSubscribedByCodeOrGroup(queue)) {
					shutdownAndRemoveConsumerIfExist(queue);
				}
				
			}
		}
		
		/**
		 * Matches consumers by the queue code of their assignment key, so every handle on that
		 * queue stops.
		 */
		protected void shutdownAndRemoveConsumerIfExist(SysQueues queue){

			locker.lock();
			try {
				for (Map.Entry<SysQueueHandleAssign,MessagePushConsumer<?>> entry : pushConsumers.entrySet()) {
					if (entry.getKey().getQueueCode().equals(queue.getQueueCode())) {
						shutdownAndRemoveConsumer(entry.getKey());
					}
					
				}
			}finally{
				locker.unlock();
			}
		}
		
		/**
		 * The entry is removed before shutdown; a key with no consumer is a no-op.
		 */
		protected void shutdownAndRemoveConsumer(SysQueueHandleAssign queueHandleAssign){
			locker.lock();
			try {
				MessagePushConsumer<?> consumer = pushConsumers.remove(queueHandleAssign);
				if(consumer!=null){
					consumer.shutdown();
				}
			}finally{
				locker.unlock();
			}
		}
		
		/**
		 * Shuts consumers down but leaves their entries in the map; clear removes them afterwards.
		 */
		protected void shutdownAllConsumer(){
			locker.lock();
			try {
				for(MessagePushConsumer<?> consumer : pushConsumers.values()){
					consumer.shutdown();
				}
			}finally{
				locker.unlock();
			}
		}
		
		protected void clear(){
			locker.lock();
			try {
				shutdownAllConsumer();
				pushConsumers.clear();
			}finally{
				locker.unlock();
			}
		}
		
		/**
		 * Returns null when all three factory fields are empty or the lookup yields nothing. A
		 * lookup failure becomes MessageHandleNotExistsException, and an object that is not a
		 * MessageHandleFactory becomes MQUncheckedException.
		 */
		protected MessageHandleFactory getMessageHandleFactory(SysQueueHandles queueHandle) throws MessageHandleNotExistsException{
			Object obj = null;
			logger.debug("getMessageHandleFactory from queueHandle【"+queueHandle.getQueueHandleCode()+"】"
					+" HandleFactoryBeanName【"+queueHandle.getHandleFactoryBeanName()+"】"
					+",HandleFactoryInterface【"+queueHandle.getHandleFactoryInterface()+"】"
					+",HandleFactoryImplements【"+queueHandle.getHandleFactoryImplements()+"】");
			if (!StringUtils.isEmpty(queueHandle.getHandleFactoryBeanName()) ||
					!StringUtils.isEmpty(queueHandle.getHandleFactoryInterface()) ||
					!StringUtils.isEmpty(queueHandle.getHandleFactoryImplements())) { 
				
				try {
					obj = HollyhockClassUtils.getBeanByNameIntefaceImplement(applicationContext, queueHandle.getHandleFactoryBeanName(), queueHandle.getHandleFactoryInterface(), queueHandle.getHandleFactoryImplements(),classLoader);
				} catch (BeansException | ClassNotFoundException
						| InstantiationException | IllegalAccessException e) {
					logger.debug("get messageHandleFactory in queue handle【"+queueHandle.getQueueHandleCode()+"】from beanFactory error:",e);
					throw new MessageHandleNotExistsException("get messageHandleFactory in queue handle【"+queueHandle.getQueueHandleCode()+"】from beanFactory error:",e);
				}
				
				if (obj != null) {
					if (!(obj instanceof MessageHandleFactory)) {
						throw new MQUncheckedException("handleFactoryInterfaceClass【"+queueHandle.getHandleFactoryInterface()+"】in queueHandle【"+queueHandle.getQueueHandleCode()+"】 doesn't implement MessageHandleFactory!");
					}
				} 
			}
			
			// A null obj passes through the cast, which readyStartConsumer treats as no factory.
			return (MessageHandleFactory)obj;
		}
		
		/**
		 * The first non-empty field decides: a bean name is checked only for presence, an
		 * interface must resolve to a bean in the context, and an implementation class must merely
		 * load and implement MessageHandle. A class that fails to load gives false.
		 */
		protected boolean containsMessageHandle(SysQueueHandles queueHandle){
			String beanName = queueHandle.getHandleBeanName();
			if (!StringUtils.isEmpty(queueHandle.getHandleBeanName())) {
				return applicationContext.containsBean(beanName);
			}
			
			
			
			String interfaceName = queueHandle.getHandleInterface();
			if (!StringUtils.isEmpty(interfaceName)) {
				
				Class<?> objClass;
				try {
					objClass = ClassUtils.forName(interfaceName, classLoader);
				} catch (ClassNotFoundException
						| LinkageError e) {
					return false;
				}
				
				
				try {
					
					// Several beans of the type throw NoUniqueBeanDefinitionException, a subclass
					// of NoSuchBeanDefinitionException, so that case also returns false.
					Object obj = applicationContext.getBean(objClass);
					
					return obj != null;
					
				} catch (NoSuchBeanDefinitionException e) {
					
					return false;
				}
			}
			
			String implementName = queueHandle.getHandleImplements();
			if (!StringUtils.isEmpty(implementName)) {
				Class<?> implementClass;
				
				try {
					implementClass = ClassUtils.forName(implementName, classLoader);
				} catch (ClassNotFoundException
						| LinkageError e) {
					return false;
				}	
				// A loadable class that does not implement MessageHandle throws instead of
				// returning false.
				if(!(MessageHandle.class.isAssignableFrom(implementClass))) {
					throw new MQUncheckedException("handleImplementClass【"+queueHandle.getHandleImplements()+"】in queueHandle【"+queueHandle.getQueueHandleCode()+"】 doesn't implement MessageHandle!");
				}else {
					return true;
				}

			}
			
			
			return false;
		}
		
		
		/**
		 * Returns true once the checks pass, even if readyStartConsumer then declines to start a
		 * consumer.
		 */
		protected boolean addQueueHandleAssign(SysQueues queue,SysQueueHandleAssign queueHandleAssign){
			if (queue == null || !"Y".equals(queue.getEnabledFlag())) {
				logger.debug("queue【"+(queue == null ? null : queue.getQueueCode())+"】is not enabled!");
				return false;
			}
			
			if (!Constants.QUEUE_CONSUMPTION_MODE_PUSH.equals(queue.getConsumptionMode())) {
				logger.debug("consumption mode【"+queue.getConsumptionMode()+"】 in queue【"+queue.getQueueCode()+"】is not push!");
				return false;
			}
			
			if(queueHandleAssign == null || !"Y".equals(queueHandleAssign.getEnabledFlag())){
				logger.debug("queueHandleAssign in queue【"+queue.getQueueCode()+"】 with queuehandle【"+(queueHandleAssign == null ? null : queueHandleAssign.getQueueHandleCode())+"】  is null or not enabled!");
				return false;
			}
			
			readyStartConsumer(queue, queueHandleAssign);
			
			return true;
		}
		
		
		/**
		 * Idempotent per assignment: an existing key returns true at once. The handle is re-read
		 * from the database on each start.
		 */
		protected boolean readyStartConsumer(SysQueues queue,SysQueueHandleAssign queueHandleAssign){
			locker.lock();
			try {
				
				if(pushConsumers.containsKey(queueHandleAssign)){
					return true;
				}
				
				SysQueueHandles queueHandle = queueHandlesMapper.selectByPrimaryKey(queueHandleAssign.getQueueHandleCode());
				if (queueHandle != null) {
					MessageHandleFactory messageHandleFactory = getMessageHandleFactory(queueHandle);
					
					// Either a factory or a resolvable handler is enough; a null factory is still
					// passed to createMessagePushConsumer.
					if (messageHandleFactory == null && !containsMessageHandle(queueHandle)) {
						logger.debug("cann't find bean in queueHandle【"+queueHandle.getQueueHandleCode()+"】");
						return false;
					}
					MessagePushConsumer<?> consumer = createMessagePushConsumer(queue, queueHandle, messageHandleFactory);
					
					if (consumer != null) {
						try {
							logger.info("queue handle【"+queueHandle.getQueueHandleCode()+"】 consumer start!");
							// If startup throws, the consumer is shut down and never stored, so a
							// later attempt builds a new one. The unchecked exception goes on
							// through addQueueHandleAssign, so a refresh stops at that assignment.
							consumer.startup();
						} catch (MQException e) {
							consumer.shutdown();
							throw new MQUncheckedException(e);
						}
						
						// Stored only after a successful startup, so the map holds started
						// consumers.
						pushConsumers.put(queueHandleAssign, consumer);
						
						return true;
					} else {
						logger.debug("cann't create pushConsumer in queueHandle【"+queueHandle.getQueueHandleCode()+"】");
						return false;
					}
				}else{
					logger.debug("queueHandle【"+queueHandleAssign.getQueueHandleCode()+"】is null");
					return false;
				}
				
				
				
				
			}finally{
				locker.unlock();
			}
		
		}
		
		
		/**
		 * Builds a consumer for the queue and handle; messageHandleFactory may be null. A null
		 * result is logged and the assignment skipped.
		 */
		protected abstract MessagePushConsumer<?> createMessagePushConsumer(SysQueues queue,SysQueueHandles queueHandle,MessageHandleFactory messageHandleFactory);
		
		
		/**
		 * Stops and drops every consumer, then detaches the listeners so later cache events do not
		 * restart any.
		 */
		public void destroy() throws Exception {
			locker.lock();
			try {
				clear();
				removeCacheListeners();
			}finally{
				locker.unlock();
			}
			
		}

		/**
		 * Runs a full refresh, so subscription sets, mappers and the application context must be
		 * set first.
		 */
		public void afterPropertiesSet() throws Exception {
			refresh();
		}

		public Set<String> getSubscribeQueueCodes() {
			return subscribeQueueCodes;
		}

		/**
		 * Read by refresh and by each listener when an event arrives, so a new set applies to
		 * later events without a refresh.
		 */
		public void setSubscribeQueueCodes(Set<String> subscribeQueueCodes) {
			this.subscribeQueueCodes = subscribeQueueCodes;
		}

		public CacheApplication getCacheApplication() {
			return cacheApplication;
		}

		/**
		 * A non-null value makes refresh skip the container lookup.
		 */
		public void setCacheApplication(CacheApplication cacheApplication) {
			this.cacheApplication = cacheApplication;
		}

		public String getQueuesCacheName() {
			return queuesCacheName;
		}

		/**
		 * The cache names take effect at the next refresh, which fetches caches by name.
		 */
		public void setQueuesCacheName(String queuesCacheName) {
			this.queuesCacheName = queuesCacheName;
		}

		public String getQueueHandlesCacheName() {
			return queueHandlesCacheName;
		}

		public void setQueueHandlesCacheName(String queueHandlesCacheName) {
			this.queueHandlesCacheName = queueHandlesCacheName;
		}

		public String getQueueHandleAssignCacheName() {
			return queueHandleAssignCacheName;
		}

		public void setQueueHandleAssignCacheName(String queueHandleAssignCacheName) {
			this.queueHandleAssignCacheName = queueHandleAssignCacheName;
		}

		public CrudKeyValueDataChangeListener<SysQueueHandles> getQueueHandleCacheListener() {
			return queueHandleCacheListener;
		}

		/**
		 * Replacing a listener changes what the next refresh registers on the cache.
		 */
		public void setQueueHandleCacheListener(CrudKeyValueDataChangeListener<SysQueueHandles> queueHandleCacheListener) {
			this.queueHandleCacheListener = queueHandleCacheListener;
		}

		public CrudKeyValueDataChangeListener<SysQueueHandleAssign> getQueueHandleAssignCacheListener() {
			return queueHandleAssignCacheListener;
		}

		public void setQueueHandleAssignCacheListener(
				CrudKeyValueDataChangeListener<SysQueueHandleAssign> queueHandleAssignCacheListener) {
			this.queueHandleAssignCacheListener = queueHandleAssignCacheListener;
		}

		public CrudKeyValueDataChangeListener<SysQueues> getQueuesCacheListener() {
			return queuesCacheListener;
		}

		public void setQueuesCacheListener(CrudKeyValueDataChangeListener<SysQueues> queuesCacheListener) {
			this.queuesCacheListener = queuesCacheListener;
		}

		public SysQueueHandleAssignMapper getQueueHandleAssignMapper() {
			return queueHandleAssignMapper;
		}

		public void setQueueHandleAssignMapper(SysQueueHandleAssignMapper queueHandleAssignMapper) {
			this.queueHandleAssignMapper = queueHandleAssignMapper;
		}

		public SysQueueHandlesMapper getQueueHandlesMapper() {
			return queueHandlesMapper;
		}

		public void setQueueHandlesMapper(SysQueueHandlesMapper queueHandlesMapper) {
			this.queueHandlesMapper = queueHandlesMapper;
		}

		public SysQueuesMapper getQueuesMapper() {
			return queuesMapper;
		}

		public void setQueuesMapper(SysQueuesMapper queuesMapper) {
			this.queuesMapper = queuesMapper;
		}

		public ClassLoader getClassLoader() {
			return classLoader;
		}

		/**
		 * Used by the handler and factory class lookups for later starts.
		 */
		public void setClassLoader(ClassLoader classLoader) {
			this.classLoader = classLoader;
		}

		public Serializer getSerializer() {
			return serializer;
		}

		/**
		 * The field is replaced as given.
		 */
		public void setSerializer(Serializer serializer) {
			this.serializer = serializer;
		}

		public Set<String> getSubscribeQueueGroupCodes() {
			return subscribeQueueGroupCodes;
		}

		public void setSubscribeQueueGroupCodes(Set<String> subscribeQueueGroupCodes) {
			// Same as setSubscribeQueueCodes: listeners read the current set when an event
			// arrives.
			this.subscribeQueueGroupCodes = subscribeQueueGroupCodes;
		}

}
