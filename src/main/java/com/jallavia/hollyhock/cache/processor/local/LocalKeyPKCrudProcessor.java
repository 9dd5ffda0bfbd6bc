/*
 * Keeps an in-memory map from index keys to sets of primary keys and answers equality lookups from
 * it, optionally backed by a second-level processor. The processor is both a change source and a
 * listener on itself: the constructor registers it, so fired put, remove and clear events update
 * its own map. When the second-level cache is enabled, add, removePK and clear go only to the
 * second-level processor, and the local map changes only through these listener callbacks or a
 * full reload. Otherwise they fire events directly. Writes that read and then modify the map take
 * storesLocker.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudKeyPKDataChangeListener;
import com.jallavia.hollyhock.cache.processor.CrudKeyPKDataChangeSource;
import com.jallavia.hollyhock.cache.processor.KeyPKCrudProcessor;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;
import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;
import com.jallavia.hollyhock.cache.structure.PrimaryKeyResultHolder;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalKeyPKCrudProcessor<CacheDTO> extends AbstractLocalCrudProcessor<CacheDTO> implements KeyPKCrudProcessor<CacheDTO>, CrudKeyPKDataChangeListener<CacheDTO>,CrudKeyPKDataChangeSource<CacheDTO>,LocalCacheLoadAllFromL2Cache{

	private static Logger logger = LoggerFactory.getLogger(LocalKeyPKCrudProcessor.class);
	
	/**
	 * Copy-on-write set: firing iterates a snapshot, so listeners added or removed during an event
	 * do not affect it, and adding an equal listener twice has no effect.
	 */
	protected Set<CrudKeyPKDataChangeListener<CacheDTO>> listeners = new CopyOnWriteArraySet<>();
	/**
	 * Maps an index key to its primary keys. A key whose set becomes empty is removed, so an
	 * absent key means nothing is held locally for it.
	 */
	protected Map<String,Set<String>> stores = new ConcurrentHashMap<>();
	
	protected KeyPKCrudProcessor<CacheDTO> l2KeyPKCrudProcessor;
	protected Lock storesLocker = new ReentrantLock();

	public static <CacheDTO> LocalKeyPKCrudProcessor<CacheDTO> newInstance(CacheDefinitionImpl<CacheDTO> cacheDefinition, IndexDefinition indexDefinition, CacheKeyGenerator localCacheKeyGenerator) {
		return new LocalKeyPKCrudProcessor<CacheDTO>(cacheDefinition,indexDefinition,localCacheKeyGenerator);
	}
	
	protected LocalKeyPKCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition, IndexDefinition indexDefinition, CacheKeyGenerator localCacheKeyGenerator) {
		super(cacheDefinition,indexDefinition,localCacheKeyGenerator);
		// This self-registration is what makes fireDataChangeEvent, firePKRemoveEvent and
		// fireDataClearEvent update stores.
		this.addListener(this);
	}
	
	public KeyPKCrudProcessor<CacheDTO> getL2KeyPKCrudProcessor() {
		return l2KeyPKCrudProcessor;
	}

	public void setL2KeyPKCrudProcessor(KeyPKCrudProcessor<CacheDTO> l2KeyPKCrudProcessor) {
		this.l2KeyPKCrudProcessor = l2KeyPKCrudProcessor;
		// Once this is set, the name and key generator come from the second-level processor and
		// replace the values set at construction. A null argument throws NullPointerException
		// here.
		this.name = l2KeyPKCrudProcessor.getName();
		this.localCacheKeyGenerator = l2KeyPKCrudProcessor.getKeyGenerator();
	}



	@Override
	public Class<CacheDTO> getType() {
		return cacheDefinition.getCacheType();
	}


	protected void doLocalRemovePK(String key,Set<String> pkSet) {
		storesLocker.lock();
		try {
			Set<String> storesPKSet = stores.get(key);
			if(storesPKSet!=null&&!storesPKSet.isEmpty()) {
				storesPKSet.removeAll(pkSet);
				if(storesPKSet.isEmpty()) {
					stores.remove(key);
				}
			}
		}finally {
			storesLocker.unlock();
		}
	}
	
	/**
	 * The outer lock makes the whole batch one step for other lock holders. The per-key call locks
	 * again, which a ReentrantLock allows from the same thread.
	 */
	protected void doLocalRemovePK(Map<String,Set<String>> keyPKs) {
		storesLocker.lock();
		try {
			for(Entry<String, Set<String>> entry:keyPKs.entrySet()) {
				this.doLocalRemovePK(entry.getKey(), entry.getValue());
			}
		}finally {
			storesLocker.unlock();
		}
	}
	
	@Override
	public void removePK(Map<String, Set<String>> keyPKs) throws CrudException {
		// A null or empty map does nothing, even with a second-level cache.
		if(keyPKs==null||keyPKs.isEmpty()) {
			return;
		}
		if(cacheDefinition.isEnabledL2Cache()) {
			l2KeyPKCrudProcessor.removePK(keyPKs);
		}else{
			for(Entry<String, Set<String>> entry:keyPKs.entrySet()) {
				this.firePKRemoveEvent(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public void clear() throws CrudException {
		if(cacheDefinition.isEnabledL2Cache()) {
			l2KeyPKCrudProcessor.clear();
		}else {
			this.fireDataClearEvent();
		}
	}

	@Override
	public CacheKeyGenerator getKeyGenerator() {
		return localCacheKeyGenerator;
	}

	@Override
	public PrimaryKeyResultHolder getPrimaryKeyResult(List<IndexKeyHolder> indexKeyHolderList) throws CrudException {
		
		PrimaryKeyResultHolder pkResultHolder = null;

		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition));
		logger.debug("-------- "+this.getClass().getSimpleName()+" PrimaryKeyResultHolder getPrimaryKeyResult(List<IndexKeyHolder> indexKeyHolderList) start--------");
		for (IndexKeyHolder indexKeyHolder : indexKeyHolderList) {
			// Only equality lookups are served. Any other operation throws
			// CacheUncheckedException, even when a second-level cache could answer.
			if(!Parameter.EQUAL_TO.equals(indexKeyHolder.getOperation())) {
				throw new CacheUncheckedException("本地缓存参数只支持等于运算符!");
			}
			Set<String> pkSet = stores.get(indexKeyHolder.getKey());
			if (pkSet == null) {
				// A key missing locally discards any partial result. If the second-level cache is
				// enabled the whole list goes there; otherwise a default result with a null list
				// is returned. An empty list returns null.
				if(cacheDefinition.isEnabledL2Cache()) {
					logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition)+"l2KeyPKCrudProcessor.getPrimaryKeyResult(indexKeyHolderList)");
					return l2KeyPKCrudProcessor.getPrimaryKeyResult(indexKeyHolderList);
				}
				return PrimaryKeyResultHolder.defaultResult(null, cacheDefinition.isEntireLoad());
			}
			List<String> pkList = new ArrayList<>(pkSet.size());
			pkList.addAll(pkSet);
			if (pkResultHolder==null) {
				pkResultHolder = PrimaryKeyResultHolder.defaultResult(pkList,cacheDefinition.isEntireLoad());
			} else {
				// Later keys are combined into the first key's result with intersect.
				pkResultHolder.intersect(PrimaryKeyResultHolder.defaultResult(pkList,cacheDefinition.isEntireLoad()));
			}
		}
		logger.debug("-------- "+this.getClass().getSimpleName()+" PrimaryKeyResultHolder getPrimaryKeyResult(List<IndexKeyHolder> indexKeyHolderList) end--------");
		return pkResultHolder;
	}

	protected void doLocalPut(Map<String,Set<String>> keyPKMap) {
			// Holding the lock stops the check-then-create of a key's set from racing with another
			// locked writer, so two sets are never created for one key.
			storesLocker.lock();
			try {
				for(Entry<String, Set<String> > entry:keyPKMap.entrySet()) {
					Set<String> storesPKSet = stores.get(entry.getKey());
					if(storesPKSet==null) {
						storesPKSet = new ConcurrentSkipListSet<String>();
						stores.put(entry.getKey(), storesPKSet);
					}
					storesPKSet.addAll(entry.getValue());
				}
			}finally {
				storesLocker.unlock();
			}
	}
	
	@Override
	public void add(Map<String, Set<String>> keyPKMap) throws CrudException {
		if(cacheDefinition.isEnabledL2Cache()) {
			l2KeyPKCrudProcessor.add(keyPKMap);
		}else {
			for(Entry<String, Set<String> > entry:keyPKMap.entrySet()) {
				fireDataChangeEvent(entry.getKey(),entry.getValue());
			}
		}
	}
	
	
	@Override
	public Map<String, Set<String>> getAll() throws CrudException {
		// Returns a new map holding the same set objects, so its sets are shared with stores or
		// with the second-level result. The capacity is the size times 1.34, truncated; for
		// example, 3 entries give 4.
		Map<String, Set<String>> all = new HashMap<>((int) (stores.size()*1.34));
		// The second level is consulted only when nothing is held locally.
		if(stores.isEmpty()&&cacheDefinition.isEnabledL2Cache()) {
			all.putAll(l2KeyPKCrudProcessor.getAll());
		}else {
			all.putAll(stores);
		}
		return all;
	}

	@Override
	public void handleDataClear() {
		stores.clear();
	}

	@Override
	public void addListener(CrudKeyPKDataChangeListener<CacheDTO> listener) {
		listeners.add(listener);
	}

	@Override
	public void fireDataClearEvent() {
		for (CrudKeyPKDataChangeListener<CacheDTO> listener : listeners) {
			listener.handleDataClear();
		}
		
	}

	@Override
	public Collection<CrudKeyPKDataChangeListener<CacheDTO>> getListeners() {
		// Returns a list copy, so callers cannot change the registered listeners through it.
		List<CrudKeyPKDataChangeListener<CacheDTO>> copy = new ArrayList<CrudKeyPKDataChangeListener<CacheDTO>>(listeners.size());
		copy.addAll(listeners);
		return copy;
	}

	@Override
	public void fireDataChangeEvent(String key, Set<String> pkSet) {
		for (CrudKeyPKDataChangeListener<CacheDTO> listener : listeners) {
			listener.handleKeyPKChanged(key, pkSet);
		}
		
	}

	@Override
	public void handleKeyPKChanged(String key, Set<String> pkSet) {
		// A single change is wrapped in a one-entry map so that doLocalPut can be reused. New
		// primary keys are added to the existing set and never replace it.
		Map<String,Set<String>> map = new HashMap<>();
		map.put(key, pkSet);
		doLocalPut(map);
	}

	@Override
	public void loadAllfromL2Cache(LocalCache<?> cache) throws CrudException {
		// Fails with CrudException when there is no second-level cache to load from.
		if(!cacheDefinition.isEnabledL2Cache()) {
			throw new CrudException(this.indexDefinition,"l2 cache is not enabled");
		}
		storesLocker.lock();
		try {
			// Clearing and refilling under the lock keeps locked writers from interleaving. A null
			// or empty second-level result leaves stores empty.
			stores.clear();
			Map<String, Set<String>> all = l2KeyPKCrudProcessor.getAll();
			if(all!=null&&!all.isEmpty()) {
				stores.putAll(all);
			}
		}finally {
			storesLocker.unlock();
		}
	}

	@Override
	public void firePKRemoveEvent(String key, Set<String> pkSet) {
		for (CrudKeyPKDataChangeListener<CacheDTO> listener : listeners) {
			listener.handlePKRemove(key, pkSet);
		}
	}

	@Override
	public void handlePKRemove(String key, Set<String> pkSet) {
		doLocalRemovePK(key, pkSet);		
	}
	
	@Override
	public void removeListener(CrudKeyPKDataChangeListener<CacheDTO> listener) {
		listeners.remove(listener);	
	}


}
