package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.processor.CrudException;

/**
 * 缓存接口，用于定义缓存的增删改查等操作的行为.<br/>
 *
 * 同时，提供缓存实例名称。由实现类根据实际存储缓存的方式生成不同的缓存名称。<br/>
 */
public interface Cache<K, V> {
	
	/**
	 * 缓存的实例名<br/>
	 * 由实现类根据实际存储缓存的方式生成不同名称。<br/>
	 * @return 实例名  不能为空
	 */
	String getName();
	
	/**
	 * 缓存实体类型
	 * @return 实体类型  不能为空
	 */
	Class<V> getCacheType();
	
	/**
	 * 查询缓存
	 * @param key 缓存键
	 * @return 查询结果  不能为空
	 */
	ResultHolder<V> get(K key);
	
	/**
	 * 保存缓存
	 * @param key 缓存键
	 * @param value 缓存值
	 * @throws CacheStatusException 缓存状态异常
	 * @throws CrudException 缓存操作异常
	 */
	void put(K key, V value)  throws CacheStatusException, CrudException;
	
	/**
	 * 清除缓存
	 * @param key 缓存键
	 * @throws CrudException 缓存操作异常
	 * @throws CacheStatusException 缓存状态异常
	 */
	void remove(K key) throws CacheStatusException, CrudException;
	
	/**
	 * 清空缓存
	 * @throws CrudException 缓存操作异常
	 */
	void clear() throws CrudException;
	

}
