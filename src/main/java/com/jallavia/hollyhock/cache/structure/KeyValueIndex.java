/*
 * Declares the index that answers queries with instances, either from a PrimaryKeyResultHolder of
 * keys or directly from parameter groups. It also offers bulk lookup, put and remove operations
 * and a full fetch, all returning maps from primary-key string to instance. A
 * KeyValueCrudProcessor is set on it through its setter, and every lookup or change can fail with
 * CrudException.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.core.CacheResultHolder;
import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/*
 * 存储实例里面相当于PK+Index
 */
public interface KeyValueIndex<CacheDTO> extends Index<CacheDTO> {

	public void setValueCrudProcessor(
			KeyValueCrudProcessor<CacheDTO> crudProcessor);

	public KeyValueCrudProcessor<CacheDTO> getValueCrudProcessor();


	CacheResultHolder<CacheDTO> doQuery(
			PrimaryKeyResultHolder keyResult) throws CrudException;


	CacheResultHolder<CacheDTO> doQuery(
			Collection<ParameterGroup> parameterGroup) throws CrudException;

	public Map<String, CacheDTO> getExistsKeyValues(List<CacheDTO> cacheFinder) throws CrudException;

	public Map<String,CacheDTO> putAndGetPrimaryKeyValues(List<CacheDTO> cacheFinder) throws CrudException ;

	public Map<String,CacheDTO> removeAndGetPrimaryKeyValues(List<CacheDTO> cacheFinder) throws CrudException;
	
	public Map<String, CacheDTO> getAll() throws CrudException;

}
