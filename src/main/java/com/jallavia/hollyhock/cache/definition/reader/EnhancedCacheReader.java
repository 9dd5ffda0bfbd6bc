/*
 * Declares the contract for turning a cache class into a CacheDefinitionImpl, together with the
 * attribute names under which readers look up cache settings. AnnotationReader uses these keys
 * against the attributes of @EnhancedCache and of its nested primary key, index, range column,
 * eviction policy and data loader annotations.
 */
package com.jallavia.hollyhock.cache.definition.reader;

import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

/**
 * read the enhance cache info
 */
public interface EnhancedCacheReader {
	/**
	 * Used both for the cache name and for the name of a nested key, index or range column.
	 */
	public final static String KEY_NAME = "name";
	public final static String KEY_CACHE_TYPE = "cacheType";
	public final static String KEY_CACHE_TYPE_NAME = "cacheTypeName";
	public final static String KEY_PRIMARY_KEY = "primaryKey";
	public final static String KEY_INDEXS = "indexs";
	
	public final static String KEY_INDEX = "index";
	public final static String KEY_DATA_LOADER = "dataLoader";
	public final static String KEY_EVICTION_POLICY = "evictionPolicy";
	
	public final static String KEY_POLICY_TYPE = "policyType";
	public final static String KEY_EXPIRE_TIME = "expireTime";
	public final static String KEY_PROPERTIES = "properties";
	
	public final static String KEY_COLUMNS = "columns";
	public final static String KEY_RANGE_COLUMN = "rangeColumn";
	
	public final static String KEY_DATA_LOADER_TYPE = "dataLoaderType";
	public final static String KEY_LOADER_INTERFACE = "loaderInterface";
	
	public final static String KEY_NAME_GENERATOR = "nameGenerator";
	public final static String KEY_INDEX_MODE = "indexMode";
	
	public final static String KEY_ENTIRE_LOAD = "entireLoad";
	public final static String KEY_ENABLED_LOCAL_CACHE = "enabledLocalCache";
	
	public final static String KEY_ENABLED_L2CACHE = "enabledL2Cache";
	
	public final static String KEY_LOADING_DATA_AFTER_INITIALIZTION = "loadingDataAfterInitializtion";
	
	public final static String KEY_LOCAL_CACHE_VALUE_CHANGE_LISTENERS = "localCacheValueChangeListeners";
	public final static String KEY_APPLICATIONINFO_REF = "applicationInfoRef";
	public final static String KEY_APPLICATIONINFO = "applicationInfo";
	
	/**
	 * Builds a definition for cacheType under the given application info; AnnotationReader throws
	 * CacheUncheckedException when the settings name a column the class lacks.
	 */
	public <CacheDTO>  CacheDefinitionImpl<CacheDTO> read(SysApplicationInfo applicationInfo,Class<CacheDTO> cacheType) ;
	
}
