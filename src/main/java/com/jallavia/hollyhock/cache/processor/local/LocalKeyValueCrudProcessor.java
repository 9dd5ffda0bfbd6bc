/*
 * Keeps a key-to-value map in memory and serves reads from it, optionally backed by a second-level
 * (L2) key-value processor. When L2 is off, each write, remove or clear is sent as an event to the
 * registered listeners, and this instance is one of them, so its handlers are what change the
 * local map. When L2 is on, writes go only to the L2 processor and the local map is refilled by
 * loadAllfromL2Cache. Reads try the local map first and fall back to L2 on a miss.
 */
package com.jallavia.hollyhock.cache.processor.local;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.structure.CacheKeyGenerator;
import com.jallavia.hollyhock.cache.structure.IndexKeyHolder;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 本地KeyValue缓存处理器，启用二级缓存时通过{@link LocalCacheLoadAllFromL2Cache#loadAllfromL2Cache(LocalCache)}
 * 从二级缓存一次性加载全部数据。
 * 按参数查询只支持等于运算符。
 */
public class LocalKeyValueCrudProcessor<CacheDTO> extends AbstractLocalCrudProcessor<CacheDTO>
		implements KeyValueCrudProcessor<CacheDTO>, CrudKeyValueDataChangeListener<CacheDTO>,
		CrudKeyValueDataChangeSource<CacheDTO>, LocalCacheLoadAllFromL2Cache {
	private static Logger logger = LoggerFactory.getLogger(LocalKeyPKCrudProcessor.class);

	/**
	 * Local copy of the data; as a ConcurrentHashMap it rejects null keys and values, so a null
	 * value reaching handleDataChanged throws NullPointerException.
	 */
	private Map<String, CacheDTO> stores = new ConcurrentHashMap<String, CacheDTO>();

	/**
	 * Listeners to be notified when the cacheKeyValueCrudProcessor has been data change.
	 */
	protected volatile Set<CrudKeyValueDataChangeListener<CacheDTO>> listeners =
		new CopyOnWriteArraySet<CrudKeyValueDataChangeListener<CacheDTO>>();

	/**
	 * Must be set through setL2KeyValueCrudProcessor before any call while L2 is enabled, since
	 * those calls dereference it without a null check.
	 */
	private KeyValueCrudProcessor<CacheDTO> l2KeyValueCrudProcessor;

	protected LocalKeyValueCrudProcessor(CacheDefinitionImpl<CacheDTO> cacheDefinition,
			IndexDefinition indexDefinition,
			CacheKeyGenerator localCacheKeyGenerator) {
		super(cacheDefinition, indexDefinition, localCacheKeyGenerator);
		// Registering itself is what lets the non-L2 paths work: put, remove and clear only fire
		// events, and the handlers below apply them to stores.
		addListener(this);
	}

	public KeyValueCrudProcessor<CacheDTO> getL2KeyValueCrudProcessor() {
		return l2KeyValueCrudProcessor;
	}

	public void setL2KeyValueCrudProcessor(KeyValueCrudProcessor<CacheDTO> l2KeyValueCrudProcessor) {
		this.l2KeyValueCrudProcessor = l2KeyValueCrudProcessor;
		// Besides storing the delegate, the setter replaces the key generator and name with the L2
		// processor's, so getKeyGenerator returns the L2 one from then on.
		this.localCacheKeyGenerator = l2KeyValueCrudProcessor.getKeyGenerator();
		this.name = l2KeyValueCrudProcessor.getName();
	}

	@Override
	public Class<CacheDTO> getType() {
		return this.cacheDefinition.getCacheType();
	}


	@Override
	public void remove(Collection<String> keys) throws CrudException {
		// With L2 enabled the local map is not touched here; local entries stay until a later
		// reload or clear.
		if (cacheDefinition.isEnabledL2Cache()) {
			l2KeyValueCrudProcessor.remove(keys);
		} else {
			for (String key : keys) {
				// The current value is read before removal so listeners receive it; a key that is
				// not present passes a null value.
				this.fireDataRemoveEvent(key, stores.get(key));
			}
		}
	}

	@Override
	public void remove(String key) throws CrudException {
		if (cacheDefinition.isEnabledL2Cache()) {
			l2KeyValueCrudProcessor.remove(key);
		} else {
			this.fireDataRemoveEvent(key, stores.get(key));
		}
	}

	@Override
	public void clear() throws CrudException {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition));
		logger.debug("-------- " + this.getClass().getSimpleName() + " void clear() start--------");
		if (cacheDefinition.isEnabledL2Cache()) {
			logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition)
					+ "l2KeyPKCrudProcessor.clear()");
			l2KeyValueCrudProcessor.clear();
		} else {
			// All listeners are told to clear; this instance's handleDataClear empties stores.
			this.fireDataClearEvent();
		}
		logger.debug("-------- " + this.getClass().getSimpleName() + " void clear() end--------");
	}

	@Override
	public CacheKeyGenerator getKeyGenerator() {
		return localCacheKeyGenerator;
	}

	@java.lang.Override
	public List<CacheDTO> getValueByParameters(List<IndexKeyHolder> indexKeyHolderList)
			throws CrudException {
		// All-or-nothing lookup: the first key missing locally drops the partial list and either
		// re-queries L2 with the whole list or returns null. Example: keys [a, b] with only a
		// present locally sends both a and b to L2.
		List<CacheDTO> valueList = new ArrayList<CacheDTO>(indexKeyHolderList.size());
		for (IndexKeyHolder indexKeyHolder : indexKeyHolderList) {
			// Only EQUAL_TO is accepted; any other operation throws an unchecked exception, even
			// after earlier holders have matched.
			if (!Parameter.EQUAL_TO.equals(indexKeyHolder.getOperation())) {
				throw new CacheUncheckedException("本地缓存参数只支持等于运算符!");
			}
			CacheDTO value = stores.get(indexKeyHolder.getKey());
			if (value != null) {
				valueList.add(value);
			} else {
				if (cacheDefinition.isEnabledL2Cache()) {
					return l2KeyValueCrudProcessor.getValueByParameters(indexKeyHolderList);
				} else {
					return null;
				}
			}
		}
		return valueList;
	}

	@Override
	public List<String> getKeyByParameters(List<IndexKeyHolder> indexKeyHolderList)
			throws CrudException {

		// Same all-or-nothing rule as getValueByParameters, but collects the keys of the local
		// hits instead of their values.
		List<String> pkList = new ArrayList<String>(indexKeyHolderList.size());
		for (IndexKeyHolder indexKeyHolder : indexKeyHolderList) {
			if (!Parameter.EQUAL_TO.equals(indexKeyHolder.getOperation())) {
				throw new CacheUncheckedException("本地缓存参数只支持等于运算符!");
			}
			CacheDTO value = stores.get(indexKeyHolder.getKey());
			if (value != null) {
				pkList.add(indexKeyHolder.getKey());
			} else {
				if (cacheDefinition.isEnabledL2Cache()) {
					return l2KeyValueCrudProcessor.getKeyByParameters(indexKeyHolderList);
				} else {
					return null;
				}
			}
		}
		return pkList;
	}

	@Override
	public CacheDTO get(String key) throws CrudException {
		CacheDTO result = stores.get(key);
		// A local miss falls back to L2 only when L2 is enabled; otherwise the null from the map
		// is returned.
		if (result == null && cacheDefinition.isEnabledL2Cache()) {
			result = this.l2KeyValueCrudProcessor.get(key);
		}
		return result;
	}

	@Override
	public List<CacheDTO> get(List<String> keys) throws CrudException {
		// A null or empty list yields null, not an empty list.
		if (keys == null || keys.isEmpty()) {
			return null;
		}
		List<CacheDTO> values = new ArrayList<CacheDTO>(keys.size());
		for (String key : keys) {
			CacheDTO value = stores.get(key);
			if (value != null) {
				values.add(value);
			} else {
				// One local miss sends the whole key list to L2, discarding the values already
				// found.
				if (cacheDefinition.isEnabledL2Cache()) {
					return l2KeyValueCrudProcessor.get(keys);
				} else {
					return null;
				}
			}
		}
		return values;
	}


	@Override
	public void putAndSerialize(java.util.Map<String, CacheDTO> valueMap) throws CrudException {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition));
		logger.debug("-------- " + this.getClass().getSimpleName()
				+ " void putAndSerialize(Map<String, CacheDTO> valueMap) start--------");
		if (cacheDefinition.isEnabledL2Cache()) {
			logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition)
					+ "l2KeyPKCrudProcessor.putAndSerialize(valueMap)");
			l2KeyValueCrudProcessor.putAndSerialize(valueMap);
		} else {
			// Without L2, each entry is fired as its own change event, in the map's iteration
			// order.
			for (java.util.Map.Entry<String, CacheDTO> entry : valueMap.entrySet()) {
				this.fireDataChangeEvent(entry.getKey(), entry.getValue());
			}
		}
		logger.debug("-------- " + this.getClass().getSimpleName()
				+ " void putAndSerialize(Map<String, CacheDTO> valueMap) end--------");
	}

	@Override
	public void putAndSerialize(String key, CacheDTO value) throws CrudException {
		if (cacheDefinition.isEnabledL2Cache()) {
			this.l2KeyValueCrudProcessor.putAndSerialize(key, value);
		} else {
			this.fireDataChangeEvent(key, value);
		}
	}

	@Override
	public Map<String, CacheDTO> getAll() throws CrudException {
		Map<String, CacheDTO> copy = new HashMap<String, CacheDTO>();
		// L2 is consulted only when the local map is completely empty; a partly filled map is
		// returned as it is. The result is always a new HashMap, so changing it does not affect
		// stores.
		if (stores.isEmpty() && this.cacheDefinition.isEnabledL2Cache()) {
			Map<String, CacheDTO> l2Result = this.l2KeyValueCrudProcessor.getAll();
			if (l2Result != null && !l2Result.isEmpty()) {
				copy.putAll(l2Result);
			}
		} else {
			copy.putAll(stores);
		}
		return copy;
	}

	@Override
	public void addListener(CrudKeyValueDataChangeListener<CacheDTO> listener) {
		this.listeners.add(listener);
	}

	@Override
	public void fireDataChangeEvent(String key, CacheDTO value) {
		logger.debug("\nfireDataChangeEvent::::\nkey::" + key + "    value:::" + value + "\n");
		// Iterating a CopyOnWriteArraySet walks a snapshot, so a listener added or removed during
		// dispatch does not change this round.
		for (CrudKeyValueDataChangeListener<CacheDTO> listener : this.listeners) {
			logger.debug("\nfireDataChangeEvent:::: listener::" + listener + "\n");
			listener.handleDataChanged(key, value);
		}
	}

	@Override
	public void fireDataRemoveEvent(String key, CacheDTO value) {
		logger.debug("\nfireDataRemoveEvent::::\nkey::" + key + "    value:::" + value + "\n");
		for (CrudKeyValueDataChangeListener<CacheDTO> listener : this.listeners) {
			logger.debug("\nfireDataRemoveEvent:::: listener::" + listener + "\n");
			listener.handleDataRemoved(key, value);
		}
	}

	@Override
	public void fireDataClearEvent() {
		logger.debug("\nfireDataClearEvent::::\n");
		for (CrudKeyValueDataChangeListener<CacheDTO> listener : this.listeners) {
			logger.debug("\nfireDataClearEvent:::: listener::" + listener + "\n");
			listener.handleDataClear();
		}
	}

	@Override
	public void fireReloadEvent() {
		logger.debug("\nfireReloadEvent::::\n");
		for (CrudKeyValueDataChangeListener<CacheDTO> listener : this.listeners) {
			logger.debug("\nfireReloadEvent:::: listener::" + listener + "\n");
			listener.handleDataReload();
		}
	}

	@Override
	public Collection<CrudKeyValueDataChangeListener<CacheDTO>> getListeners() {
		// Returns a separate list so callers cannot change the registered listeners through it.
		List<CrudKeyValueDataChangeListener<CacheDTO>> copy =
			new ArrayList<CrudKeyValueDataChangeListener<CacheDTO>>(listeners.size());
		copy.addAll(listeners);
		return copy;
	}

	@Override
	public Set<String> getExistsKeys(Collection<String> keys) throws CrudException {
		Set<String> existsKeys = new HashSet<String>();
		for (String key : keys) {
			CacheDTO value = stores.get(key);
			if (value != null) {
				existsKeys.add(key);
			}
		}
		// Compares counts, so duplicate keys force the L2 path. Example: keys [a, a] with a
		// present locally gives a set of size 1, which is less than 2, so with L2 enabled the
		// answer comes from L2.
		if (existsKeys.size() < keys.size() && cacheDefinition.isEnabledL2Cache()) {
			return l2KeyValueCrudProcessor.getExistsKeys(keys);
		} else {
			return existsKeys;
		}
	}

	@Override
	public void handleDataRemoved(String key, CacheDTO value) {
		stores.remove(key);
	}

	/**
	 * Reload needs no local work here: loadAllfromL2Cache has already refilled stores before it
	 * fires the event.
	 */
	@Override
	public void handleDataReload() {}

	@Override
	public void handleDataClear() {
		stores.clear();
	}

	@Override
	public void handleDataChanged(String key, CacheDTO value) {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition));
		logger.debug("-------- " + this.getClass().getSimpleName() + " void handleDataChanged(String key, CacheDTO value) start--------");
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cacheDefinition)+"key:【"+key+"】，value:【"+value+"】");
		// Overwrites any existing value for the key.
		stores.put(key, value);
		logger.debug("-------- " + this.getClass().getSimpleName() + " void handleDataChanged(String key, CacheDTO value) end--------");
	}

	/**
	 * @see LocalCacheLoadAllFromL2Cache#loadAllfromL2Cache(LocalCache)
	 */
	@Override
	public void loadAllfromL2Cache(LocalCache<?> cache) throws CrudException {
		// Only valid with L2 enabled; otherwise a CrudException is thrown before the local map is
		// touched.
		if (!cacheDefinition.isEnabledL2Cache()) {
			throw new CrudException(indexDefinition,"l2 cache is not enabled");
		}
		// Clearing and refilling are separate steps, so a concurrent reader can see an empty map
		// in between, and getAll would then fall back to L2.
		stores.clear();
		Map<String, CacheDTO> all = l2KeyValueCrudProcessor.getAll();
		if (all != null && !all.isEmpty()) {
			stores.putAll(all);
		}
		logger.debug("cache.isInitialized():::"+cache.isInitialized());
		// The reload event is fired only for an already initialized cache, so the first load
		// notifies no listener.
		if (cache.isInitialized()) {
			fireReloadEvent();
		}
	}

	@Override
	public void removeListener(CrudKeyValueDataChangeListener<CacheDTO> listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Builds a plain instance; the L2 delegate still has to be set separately if L2 is enabled.
	 */
	public static <CacheDTO> LocalKeyValueCrudProcessor<CacheDTO> newInstance(CacheDefinitionImpl<CacheDTO> cacheDefinition,
			IndexDefinition indexDefinition,
			CacheKeyGenerator localCacheKeyGenerator) {
		return new LocalKeyValueCrudProcessor<CacheDTO>(cacheDefinition, indexDefinition, localCacheKeyGenerator);
	}

}
