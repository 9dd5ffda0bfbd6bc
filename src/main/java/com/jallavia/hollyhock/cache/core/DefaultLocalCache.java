/*
 * A local cache that adds whole-cache reads, a bulk load from the L2 cache and data-change events
 * to the enhanced cache it extends. Reads go through the primary-key index when one is set, and
 * otherwise through the inherited nullIndexValueCrudProcessor. Every listener and fire method
 * hands straight off to keyValueDataChangeSource, so setKeyValueDataChangeSource must be called
 * before any of them, or they throw NullPointerException. When the status becomes LOADED and L2 is
 * enabled, handleStatusChanged runs the L2 load and rethrows any CrudException as an unchecked
 * exception.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;
import com.jallavia.hollyhock.cache.processor.local.LocalCacheLoadAllFromL2Cache;
import com.jallavia.hollyhock.cache.structure.KeyPKIndex;
import com.jallavia.hollyhock.cache.structure.KeyValueIndex;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Collection;
import java.util.Map;

public class DefaultLocalCache<CacheDTO> extends DefaultEnhancedCache<CacheDTO> implements LocalCache<CacheDTO> {
	private static final Logger logger = LoggerFactory.getLogger(DefaultLocalCache.class);
	/**
	 * Volatile, so a flag set by initialized() on one thread is seen by isInitialized() on any
	 * other.
	 */
	protected volatile boolean initialized = false;

	public static <CacheDTO> DefaultLocalCache<CacheDTO> newInstance(CacheDefinitionImpl<CacheDTO> cacheDefinition) {
		return (DefaultLocalCache) new DefaultLocalCache<CacheDTO>(cacheDefinition);
	}

	protected DefaultLocalCache(CacheDefinitionImpl<CacheDTO> cacheDefinition) {
		super(cacheDefinition);
	}

	protected CrudKeyValueDataChangeSource<CacheDTO> keyValueDataChangeSource;

	public void setKeyValueDataChangeSource(CrudKeyValueDataChangeSource<CacheDTO> keyValueDataChangeSource) {
		this.keyValueDataChangeSource = keyValueDataChangeSource;
	}

	public Map<String, CacheDTO> getAll() throws CrudException {
		// When pk is set it answers alone; otherwise nullIndexValueCrudProcessor answers and must
		// then be non-null.
		if (pk != null) {
			return pk.getAll();
		}
		return nullIndexValueCrudProcessor.getAll();
	}

	public void loadAllfromL2Cache() throws CrudException {
		// Checks the definition's L2 setting before logging or touching any index, so a disabled
		// L2 fails at once with a CrudException.
		if (!cacheDefinition.isEnabledL2Cache()) {
			throw new CrudException(this, "l2 cache is not enabled");
		}
		logger.info("load local cache【" + getName() + "】 from L2Cache start!");

		// Structures load in this order: primary key, null-index processor, key-PK indexes,
		// key-value indexes. Only those whose processor implements LocalCacheLoadAllFromL2Cache
		// are loaded, and the rest are skipped silently. An exception from one stops the rest, and
		// the end log line is not written.
		if (pk != null) {
			if (pk.getValueCrudProcessor() instanceof LocalCacheLoadAllFromL2Cache) {
				((LocalCacheLoadAllFromL2Cache) pk.getValueCrudProcessor()).loadAllfromL2Cache(this);
			}
		}
		if (this.nullIndexValueCrudProcessor != null
				&& this.nullIndexValueCrudProcessor instanceof LocalCacheLoadAllFromL2Cache) {
			((LocalCacheLoadAllFromL2Cache) this.nullIndexValueCrudProcessor).loadAllfromL2Cache(this);
		}
		// Null entries in the index maps are skipped rather than failing the load.
		for (KeyPKIndex<CacheDTO> index : keyPKIndexs.values()) {
			if (index != null && index.getIndexCrudProcessor() instanceof LocalCacheLoadAllFromL2Cache) {
				((LocalCacheLoadAllFromL2Cache) index.getIndexCrudProcessor()).loadAllfromL2Cache(this);
			}
		}
		for (KeyValueIndex<CacheDTO> index : keyValueIndexs.values()) {
			if (index != null && index.getValueCrudProcessor() instanceof LocalCacheLoadAllFromL2Cache) {
				((LocalCacheLoadAllFromL2Cache) index.getValueCrudProcessor()).loadAllfromL2Cache(this);
			}
		}
		logger.info("load local cache【" + getName() + "】 from L2Cache end!");
	}

	public void addListener(CrudKeyValueDataChangeListener<CacheDTO> listener) {
		keyValueDataChangeSource.addListener(listener);
	}

	public void fireDataChangeEvent(String key, CacheDTO value) {
		keyValueDataChangeSource.fireDataChangeEvent(key, value);
	}

	public void fireDataRemoveEvent(String key, CacheDTO value) {
		keyValueDataChangeSource.fireDataRemoveEvent(key, value);
	}

	public void fireDataClearEvent() {
		keyValueDataChangeSource.fireDataClearEvent();
	}

	public Collection<CrudKeyValueDataChangeListener<CacheDTO>> getListeners() {
		return keyValueDataChangeSource.getListeners();
	}

	public void removeListener(CrudKeyValueDataChangeListener<CacheDTO> listener) {
		keyValueDataChangeSource.removeListener(listener);
	}

	@Override
	public void handleStatusChanged(int status) {
		// The base handling runs first, so the L2 load sees the status it has already applied.
		super.handleStatusChanged(status);
		// try to load data from l2 cache
		if (status == Status.LOADED && isEnabledL2Cache()) {
			try {
				loadAllfromL2Cache();
			} catch (CrudException e) {
				// Wraps the checked CrudException so the status callback can fail without
				// declaring it, keeping the cache name and cause in the message.
				throw new CacheUncheckedException(
						"load data from L2 cache【" + getName() + "】 error:" + e.getMessage(), e);
			}
		}
	}

	@Override
	public void fireReloadEvent() {
		keyValueDataChangeSource.fireReloadEvent();
	}

	@Override
	public void initialized() {
		// One-way flag: nothing here sets it back to false.
		this.initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

}
