/*
 * Declares an index that is given a KeyPKCrudProcessor and updates itself in bulk from maps keyed
 * by primary-key string; adding and removing can both fail with CrudException.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyPKCrudProcessor;

import java.util.Map;

public interface KeyPKIndex<CacheDTO> extends Index<CacheDTO> {

	public void setIndexCrudProcessor(KeyPKCrudProcessor<CacheDTO> crudProcessor);

	public KeyPKCrudProcessor<CacheDTO> getIndexCrudProcessor();

	public void add(Map<String,CacheDTO> datas) throws CrudException;

	/**
	 * 当删除数据的时候，索引的操作
	 * @param datas
	 * @throws CrudException
	 */
	public void remove(Map<String,CacheDTO> datas) throws CrudException;

}
