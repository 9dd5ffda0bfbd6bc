/*
 * Shared string constants for the cache code: a property key, a bean-name suffix, loading
 * strategies, Redis structure names, default and sentinel names, name separators, generator names
 * and registry paths. The class is abstract and has only static members, so it is never
 * instantiated directly.
 */
package com.jallavia.hollyhock.cache.common;

public abstract class Constants {

	public static final String HOLLYHOCK_CACHE_PROPERTIES_KEY = "hollyhock.cache.properties";
	
	public static final String CACHE_DEFINITION_BEAN_NAME_SUFFIX = "_definition";
	
	/**
	 * 进行全部加载数据的策略
	 */
	public static final String LOADING_ALL = "loading.all";
	
	/**
	 * 部分加载数据的策略
	 */
	public static final String LOADING_PARTIAL = "loading.partial";
	
	/**
	 * hash结构
	 */
	public static final String REDIS_STRUCTURE_HASH = "hash";
	
	/**
	 * list结构
	 */
	public static final String REDIS_STRUCTURE_LIST = "list";
	
	/**
	 * set结构
	 */
	public static final String REDIS_STRUCTURE_SET = "set";
	
	/**
	 * zset结构
	 */
	public static final String REDIS_STRUCTURE_ZSET = "zset";
	
	public static final String DEFAULT_PK_NAME = "pk";
	
	public static final String DEFAULT_INDEX_NAME = "index";
	
	/**
	 * Default of Column.name, Index.columns, PrimaryKey.columns and RangeColumn.name, distinct
	 * from the empty-string defaults used elsewhere.
	 */
	public static final String DEFAULT_COLUMN_NULL_NAME = "hollyhock_column_name_null";
	
	public static final String DEFAULT_PK_NULL_NAME = "hollyhock_pk_name_null";
	
	public static final String DEFAULT_INDEX_NULL_NAME = "hollyhock_index_name_null";
	
	/**
	 * Default of DataLoader.loaderInterface; the next constant is the default of
	 * EvictionPolicy.policyType.
	 */
	public static final String DEFAULT_DATALOADER_NULL_INTERFACE = "hollyhock_dataloader_name_null";
	
	public static final String DEFAULT_EVICTION_POLICY_NULL_NAME = "hollyhock_eviction_policy_name_null";
	
	/**
	 * The cache-index separator differs from the two key separators, which are both ":".
	 */
	public static final String NAME_CACHE_INDEX_SEPARATOR = "_";
	
	public static final String NAME_INDEX_KEY_SEPARATOR = ":";
	
	public static final String NAME_KEY_SEPARATOR = ":";
	
	public static final String NAME_NULL_VALUE_SYMBOL = "-";
	
	public static final String SIMPLE_NAME_GENERATOR = "simple_name_generator";
	
	public static final String GLOBAL_NAME_GENERATOR = "global_name_generator";
	
	/**
	 * LRU淘汰策略
	 */
	public static final String POLICY_TYPE_LRU = "LRU";
	
	public static final String REGISTRY_ROOT_PATH = "/hollyhock/cache";
	
	public static final String REGISTRY_STATUS_NODE_NAME = "status";
	
	public static final String REGISTRY_DEFAULT_REGISTRY_GROUP = "registryGroup";
}
