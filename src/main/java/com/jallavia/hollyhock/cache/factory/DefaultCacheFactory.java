/*
 * Builds a cache instance from its definition. getCache picks a local or an enhanced cache and
 * sets its status and its entire-load flag. It then attaches a primary-key index, or a null-index
 * processor when neither a primary key nor secondary indexes are defined, and then adds each
 * secondary index built by generateIndex. Every index column comes from generateIndexColumn, which
 * resolves a getter on the cached type by column name. For local caches the data change source is
 * set first, and only then are listener classes named in the definition loaded and registered.
 * crudProcessorFactory must be set before getCache, since every index asks it for a processor.
 */
package com.jallavia.hollyhock.cache.factory;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.DefaultEnhancedCache;
import com.jallavia.hollyhock.cache.core.DefaultLocalCache;
import com.jallavia.hollyhock.cache.core.EnhancedCache;
import com.jallavia.hollyhock.cache.core.IndexMode;
import com.jallavia.hollyhock.cache.core.LocalCache;
import com.jallavia.hollyhock.cache.core.Status;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.ColumnDefinition;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeListener;
import com.jallavia.hollyhock.cache.processor.CrudKeyValueDataChangeSource;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactory;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.structure.AbstractIndexColumn;
import com.jallavia.hollyhock.cache.structure.DefaultKeyPKIndex;
import com.jallavia.hollyhock.cache.structure.DefaultKeyValueIndex;
import com.jallavia.hollyhock.cache.structure.Index;
import com.jallavia.hollyhock.cache.structure.IndexColumn;
import com.jallavia.hollyhock.cache.structure.KeyPKIndex;
import com.jallavia.hollyhock.cache.structure.KeyValueIndex;
import com.jallavia.hollyhock.cache.structure.NormalIndexColumn;
import com.jallavia.hollyhock.cache.structure.RangeIndexColumn;
import com.jallavia.hollyhock.cache.utils.HollyhockClassUtils;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ObjectUtils;

/**
 * 缓存工厂
 */
public class DefaultCacheFactory implements CacheFactory {

	private final static Logger logger = LoggerFactory
			.getLogger(DefaultCacheFactory.class);

	/**
	 * Starts as Spring's default class loader and is used only to load listener classes by name;
	 * setClassLoader replaces it for later getCache calls.
	 */
	private ClassLoader classLoader = ClassUtils.getDefaultClassLoader();

	/**
	 * getCache dereferences this whenever it needs a primary-key, index or null-index processor,
	 * so it has to be set before the first build.
	 */
	protected CrudProcessorFactory crudProcessorFactory;

	/**
	 * Prefix for log and error messages; a cache named "user" gives "cache【user】 ", ending in a
	 * space so that text can follow directly.
	 */
	public static String getCacheSimpleDescription(EnhancedCache<?> cache) {
		return "cache【" + cache.getName() + "】 ";
	}

	public static String getCacheSimpleDescription(
			CacheDefinitionImpl<?> cacheDefinition) {
		return "cache【" + cacheDefinition.getName() + "】 ";
	}

	/**
	 * The range flag picks a RangeIndexColumn, otherwise a NormalIndexColumn. The column then gets
	 * a getter looked up on the cache type by the column's name, its position, its data type and
	 * the name of the owning index.
	 */
	protected IndexColumn generateIndexColumn(
			CacheDefinitionImpl<?> cacheDefinition,
			IndexDefinition indexDefinition, ColumnDefinition columnDefinition,
			int ordinalNumber, boolean isRangeColumn) {

		AbstractIndexColumn indexColumn = null;
		if (isRangeColumn) {
			indexColumn = RangeIndexColumn.newInstance(columnDefinition
					.getName());
		} else {
			indexColumn = NormalIndexColumn.newInstance(columnDefinition
					.getName());
		}
		// A column name with no matching field on the cached type fails here with an unchecked
		// exception naming the field and the class, so a mistyped definition stops the cache
		// build.
		try {
			indexColumn.setGetterMethod(HollyhockClassUtils.getGetterMethod(
					cacheDefinition.getCacheType(), columnDefinition.getName()));
		} catch (NoSuchFieldException e) {
			throw new CacheUncheckedException("no such field【"
					+ indexColumn.getName() + "】in class【"
					+ cacheDefinition.getCacheType() + "】", e);
		}
		indexColumn.setOrdinalNumber(ordinalNumber);
		indexColumn.setDataType(columnDefinition.getDataType());
		indexColumn.setIndexName(indexDefinition.getName());

		return indexColumn;

	}

	/**
	 * The primary key is always built as a key-value index, whatever the definition's index mode,
	 * and its value processor comes from the factory with a null third argument.
	 */
	protected <CacheDTO> KeyValueIndex<CacheDTO> generatePK(
			CacheInstance<CacheDTO> cache,
			CacheDefinitionImpl<CacheDTO> cacheDefinition,
			IndexDefinition pkDefinition) {

		KeyValueIndex<CacheDTO> pk = DefaultKeyValueIndex.newInstance(
				pkDefinition.getName(), cache);
		pk.setValueCrudProcessor(crudProcessorFactory.getKeyValueCrudProcessor(
				cacheDefinition, pkDefinition, null));

		// Ordinals start at 1 and follow the definition's column order; the post-increment passes
		// the current value and then bumps it, so columns a and b get 1 and 2.
		int ordinalNumber = 1;
		IndexColumn indexColumn;
		for (ColumnDefinition columnDefinition : pkDefinition
				.getColumnDefinitions()) {

			indexColumn = generateIndexColumn(cacheDefinition, pkDefinition,
					columnDefinition, ordinalNumber++,
					pkDefinition.isRangeDefinition(columnDefinition));

			pk.addIndexColumn(indexColumn);
		}

		return pk;

	}

	/**
	 * The index mode picks the kind of index. keyPK builds a KeyPK index that takes a key-PK
	 * processor, and keyValue builds a key-value index that takes a value processor. Columns are
	 * then added exactly as for the primary key.
	 */
	protected <CacheDTO> Index<CacheDTO> generateIndex(
			CacheInstance<CacheDTO> cache,
			CacheDefinitionImpl cacheDefinition, IndexDefinition indexDefinition) {

		Index<CacheDTO> index = null;

		IndexMode indexMode = indexDefinition.getIndexMode();
		logger.debug("indexMode:::" + indexMode);
		// Only keyPK and keyValue create an index here, and the column loop below adds columns to
		// the index created in this switch.
		switch (indexMode) {
		case keyPK:
			index = DefaultKeyPKIndex.newInstance(indexDefinition.getName(),
					cache);
			((KeyPKIndex<CacheDTO>) index)
					.setIndexCrudProcessor(crudProcessorFactory
							.getKeyPKCrudProcessor(cacheDefinition,
									indexDefinition, null));
			break;
		case keyValue:
			index = DefaultKeyValueIndex.newInstance(indexDefinition.getName(),
					cache);
			((KeyValueIndex<CacheDTO>) index)
					.setValueCrudProcessor(crudProcessorFactory
							.getKeyValueCrudProcessor(cacheDefinition,
									indexDefinition, null));
			break;
		default:
			break;
		}

		// Same 1-based ordinal numbering as generatePK, restarted for each index.
		int ordinalNumber = 1;
		IndexColumn indexColumn;
		for (ColumnDefinition columnDefinition : indexDefinition
				.getColumnDefinitions()) {

			indexColumn = generateIndexColumn(cacheDefinition, indexDefinition,
					columnDefinition, ordinalNumber++,
					indexDefinition.isRangeDefinition(columnDefinition));

			index.addIndexColumn(indexColumn);

		}

		return index;

	}

	/**
	 * Build order matters. The cache type is chosen first, then the status, then the null-index or
	 * primary-key processor, which also becomes the change source for local caches. Secondary
	 * indexes come next, and listeners last.
	 */
	@Override
	public <CacheDTO> CacheInstance<CacheDTO> getCache(
			CacheDefinitionImpl<CacheDTO> cacheDefinition, Status status) {

		CacheInstance<CacheDTO> cache = null;
		DefaultLocalCache<CacheDTO> localCache = null;

		// localCache keeps a typed reference, set only in the local branch, so the listener step
		// at the end can run for local caches alone.
		if (cacheDefinition.isEnabledLocalCache()) {
			cache = DefaultLocalCache.newInstance(cacheDefinition);
			localCache = (DefaultLocalCache<CacheDTO>) cache;
		} else {
			cache = DefaultEnhancedCache.newInstance(cacheDefinition);
		}
		cache.setStatus(status.getStatus());

		// 默认null索引缓存
		if (cacheDefinition.getPrimaryKey() == null
				&& ObjectUtils.isEmpty(cacheDefinition.getIndexs())) {
			// With no primary key and no secondary indexes, the null-index processor serves all
			// reads. For a local cache it is also cast to the change source, so it must implement
			// CrudKeyValueDataChangeSource.
			KeyValueCrudProcessor<CacheDTO> nullIndexValueCrudProcessor = crudProcessorFactory
					.getNullIndexKeyValueCrudProcessor(cacheDefinition, null);
			logger.debug("nullIndexValueCrudProcessor:::"
					+ nullIndexValueCrudProcessor);
			cache.setNullIndexValueCrudProcessor(nullIndexValueCrudProcessor);
			if (cache instanceof LocalCache) {
				CrudKeyValueDataChangeSource<CacheDTO> source = (CrudKeyValueDataChangeSource<CacheDTO>) nullIndexValueCrudProcessor;
				((LocalCache<CacheDTO>) cache).setKeyValueDataChangeSource(source);
			}
		}

		// The entire-load flag is copied as is from the definition.
		cache.setEntireLoad(cacheDefinition.isEntireLoad());

		// 设置索引
		IndexDefinition pkDefinition = cacheDefinition.getPrimaryKey();
		// 主键
		if (pkDefinition != null) {
			// This branch and the null-index branch exclude each other, because that branch
			// requires a null primary key. So for a local cache at most one of them sets the
			// change source.
			KeyValueIndex<CacheDTO> pk = generatePK(cache, cacheDefinition,
					pkDefinition);
			cache.setPk(pk);
			if (cache instanceof LocalCache) {
				CrudKeyValueDataChangeSource<CacheDTO> source = (CrudKeyValueDataChangeSource<CacheDTO>) pk
						.getValueCrudProcessor();
				((LocalCache<CacheDTO>) cache).setKeyValueDataChangeSource(source);
			}
		}

		// 二级索引
		Collection<IndexDefinition> indexDefinitions = cacheDefinition
				.getIndexs().values();
		if (indexDefinitions != null && !indexDefinitions.isEmpty()) {
			Index<CacheDTO> index;
			for (IndexDefinition indexDefinition : indexDefinitions) {
				index = generateIndex(cache, cacheDefinition, indexDefinition);

				if (index instanceof KeyPKIndex) {
					cache.addKeyPKIndex((KeyPKIndex<CacheDTO>) index);
				} else if (index instanceof KeyValueIndex) {
					cache.addKeyValueIndex((KeyValueIndex<CacheDTO>) index);
				}
			}
		}

		// 本地缓存值变更监听器: 数据变更源设置之后才能添加
		if (localCache != null) {
			// Each name is a fully qualified class name. The class is loaded through classLoader
			// and instantiated with its no-argument constructor by Spring's BeanUtils.
			List<String> listenerNames = cacheDefinition
					.getLocalCacheValueChangeListeners();
			logger.debug("listenerNames:::" + listenerNames);
			logger.debug("classLoader:::" + classLoader);
			if (listenerNames != null) {
				for (String listenerName : listenerNames) {
					// 加载类并创建实例
					Object listenerObject = null;
					try {
						listenerObject = BeanUtils.instantiateClass(ClassUtils
								.forName(listenerName, classLoader));
					} catch (ClassNotFoundException e) {
						// A missing listener class aborts the build with an unchecked exception
						// that carries the cache and the class name.
						throw new CacheUncheckedException(cache,
								"can not load listener class【" + listenerName
										+ "】", e);
					}
					// 检查是否实现指定的接口
					if (!(listenerObject instanceof CrudKeyValueDataChangeListener)) {
						// A class that loads but does not implement CrudKeyValueDataChangeListener
						// also aborts the build, so the cache is not returned.
						throw new CacheUncheckedException(
								cache,
								"local cache value change listener【"
										+ listenerName
										+ "】 must by implements CrudKeyValueDataChangeListener");
					}

					// This cast is unchecked: the listener's generic type is not checked at
					// runtime.
					CrudKeyValueDataChangeListener<CacheDTO> listener = (CrudKeyValueDataChangeListener<CacheDTO>) listenerObject;

					localCache.addListener(listener);

				}
			}
		}

		logger.debug("create cache【" + cache.getName() + "】:\n" + cache);

		return cache;
	}

	public CrudProcessorFactory getCrudProcessorFactory() {
		return crudProcessorFactory;
	}

	@Override
	public void setCrudProcessorFactory(
			CrudProcessorFactory crudProcessorFactory) {
		this.crudProcessorFactory = crudProcessorFactory;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Takes effect only for listener classes loaded by later getCache calls.
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

}
