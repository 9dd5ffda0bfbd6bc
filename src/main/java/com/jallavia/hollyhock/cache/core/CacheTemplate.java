package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.executor.CacheMissedException;
import com.jallavia.hollyhock.cache.executor.CachePutterCursor;
import com.jallavia.hollyhock.cache.executor.CacheTooManyRowsException;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.parameter.ParameterParser;
import com.jallavia.hollyhock.cache.processor.CrudException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 该缓存模板的功能与dao一致<br>
 */
public class CacheTemplate {
	
	/**
	 * 向缓存中添加某些值，需要保证该缓存在当前进程或者集群中存在，否则会抛出异常。<br>
	 * 
	 * @param values
	 * @throws CacheStatusException
	 * @throws CrudException
	 */
	public void put(Object... values) throws CacheStatusException, CrudException{
		// A null or empty argument list returns before any cache lookup, so no cache has to exist
		// for a no-op put.
		if(values==null || values.length == 0){
			return;
		}
		put(Arrays.asList(values));
	}
	
	/**
	 * 向缓存中添加某些值，需要保证该缓存在当前进程或者集群中存在，否则会抛出异常。
	 * @param values
	 * @throws CacheStatusException
	 * @throws CrudException
	 */
	@SuppressWarnings("unchecked")
	public <CacheDTO> void put(List<CacheDTO> values) throws CacheStatusException, CrudException{
		if(values == null || values.isEmpty()){
			return;
		}
		// The target cache is chosen by the runtime class of the first element alone, so every
		// value is assumed to be that type; a null first element throws NullPointerException.
		CacheInstance<CacheDTO> cache = (CacheInstance<CacheDTO>) ContainerHolder.getInstance().getContainer().getCurrentCacheApplication().getCache(values.get(0).getClass());
		// The single-argument put on the instance checks that the cache is loaded before writing.
		cache.put(values);
	}
	/**
	 * 向缓存中添加某些值，该方法可以让用户通过实现CachePutterCursor，来实现让用户分次向缓存中装载值。
	 * 
	 * @param cacheType
	 * @param cachePutterCursor
	 * @throws CacheStatusException
	 * @throws CrudException
	 */
	public <CacheDTO> void put(Class<CacheDTO> cacheType,CachePutterCursor<CacheDTO> cachePutterCursor) throws CacheStatusException, CrudException{
		// Loading ends only when next() returns null; an empty batch is a no-op in put and does
		// not stop the loop.
		List<CacheDTO> values = cachePutterCursor.next();
		while(values!=null){
			put(values);
			values = cachePutterCursor.next();
		}
	}
	/**
	 * 通过需要查询的类型和parameterMap，来获取一个需要的DTO的cacheDTO。
	 * parameterMap中的key为field（可以参见CacheFieldDefinition），value表示需要的值。
	 * 可以通过{@link ParameterParser#toEqualsParameterList(Map)}来转换parameterMap为parameters<br>
	 * 如果返回的结果多于1条，会抛出异常，如果没有查询到结果为空则会抛出异常。<br>
	 * <h1>本方法会锁定第一个链路中包含cacheName的缓存,如果需要进行精确化匹配，在解析指定的cacheInstance</h1>
	 * @param cacheType
	 * @param parameterMap
	 * @return
	 * @throws CacheTooManyRowsException 当查询到的结果超过1条抛出该异常
	 * @throws CacheMissedException 当查询的结果为空，抛出该异常。
	 */
	public <CacheDTO> CacheDTO getOne(Class<CacheDTO> cacheType,Map<String,?> parameterMap) throws CacheTooManyRowsException, CacheMissedException{
		// Each map entry becomes one equality condition on the field named by its key.
		return getOne(cacheType,ParameterParser.toEqualsParameterList(parameterMap));
	}
	/**
	 * 通过需要查询的类型和parameters，来获取一个需要的DTO的cacheDTO。
	 * parameters中的每个parameter都表示查询该缓存的一个条件,如果同一个field多余1个parameter将会使用and方式进行连接<br>
	 * 如果返回的结果多于1条，会抛出异常，如果没有查询到结果为空则会抛出异常。<br>
	 * <h1>本方法会锁定第一个链路中包含cacheName的缓存,如果需要进行精确化匹配，在解析指定的cacheInstance</h1>
	 * @param cacheType
	 * @param parameters
	 * @return
	 * @throws CacheTooManyRowsException 当查询到的结果超过1条抛出该异常
	 * @throws CacheMissedException 当查询的结果为空，抛出该异常。
	 */
	public <CacheDTO> CacheDTO getOne(Class<CacheDTO> cacheType,Parameter ...parameters) throws CacheTooManyRowsException, CacheMissedException{
		return getOne(cacheType,Arrays.asList(parameters));
	}
	/**
	 * 对{@link CacheTemplate#getOne(Class, Parameter...)}的构造了一个List的parameterList的封装。<br>
	 * <h1>本方法会锁定第一个链路中包含cacheName的缓存,如果需要进行精确化匹配，在解析指定的cacheInstance</h1>
	 * @param cacheType
	 * @param parameters
	 * @return
	 * @throws CacheTooManyRowsException 当查询到的结果超过1条抛出该异常
	 * @throws CacheMissedException 当查询的结果为空，抛出该异常。
	 */
	public <CacheDTO> CacheDTO getOne(Class<CacheDTO> cacheType,List<Parameter> parameters) throws CacheTooManyRowsException, CacheMissedException{
		// A missing cache here is an unchecked exception, unlike getResultHolder, which reports it
		// as a miss.
		CacheInstance<CacheDTO> cache = ContainerHolder.getInstance().getContainer().getCurrentCacheApplication().getCache(cacheType);
		if(cache == null){
			throw new CacheUncheckedException("can not find cache by cacheType【"+cacheType.getName()+"】");
		}
		return getOne(cache,parameters);
	}
	/**
	 * 通过转换Map为parameters，从该cache实例中对指定条件的结果进行查询，如果结果超过1条，抛出异常。<br>
	 * @param cache
	 * @param parameterMap
	 * @return
	 * @throws CacheTooManyRowsException
	 * @throws CacheMissedException
	 */
	public <CacheDTO> CacheDTO getOne(CacheInstance<CacheDTO> cache,Map<String,String> parameterMap) throws CacheTooManyRowsException, CacheMissedException{
		return getOne(cache,ParameterParser.toEqualsParameterList(parameterMap));
	}
	/**
	 * 从该cache实例中对指定条件的结果进行查询，如果结果超过1条，抛出异常。<br>
	 * @param cache
	 * @param parameters
	 * @return
	 * @throws CacheTooManyRowsException
	 * @throws CacheMissedException
	 */
	public <CacheDTO> CacheDTO getOne(CacheInstance<CacheDTO> cache,List<Parameter> parameters) throws CacheTooManyRowsException, CacheMissedException{
		// getAndCheckResult enforces exactly one row: none throws CacheMissedException and more
		// than one throws CacheTooManyRowsException.
		ResultHolder<CacheDTO> result = null;
		result = cache.get(parameters);
		return result.getAndCheckResult();
	}
	
	/**
	 * Map form of get: each entry is converted to an equality condition before the lookup by type.
	 */
	public <CacheDTO> List<CacheDTO> get(Class<CacheDTO> cacheType,Map<String,String> parameterMap){
		return get(cacheType,ParameterParser.toEqualsParameterList(parameterMap));
	}
	/**
	 * 通过需要查询的类型和parameters，来获取所有符合条件的cacheDTO。
	 * parameters中的每个parameter都表示查询该缓存的一个条件,如果同一个field多余1个parameter将会使用and方式进行连接<br>
	 * <h1>本方法会锁定第一个链路中包含cacheName的缓存,如果需要进行精确化匹配，在解析指定的cacheInstance</h1>
	 * @param cacheType
	 * @param parameters
	 * @return
	 */
	public <CacheDTO> List<CacheDTO> get(Class<CacheDTO> cacheType,Parameter... parameters){
		return get(cacheType,Arrays.asList(parameters));
	}
	/**
	 * 对{@link CacheTemplate#get(CacheInstance, List)}的构造了一个List的parameterList的封装。<br>
	 * <h1>本方法会锁定第一个链路中包含cacheName的缓存,如果需要进行精确化匹配，在解析指定的cacheInstance</h1>
	 * @param cacheType
	 * @param parameters
	 * @return
	 */
	public <CacheDTO> List<CacheDTO> get(Class<CacheDTO> cacheType,List<Parameter> parameters){
		// Unknown cacheType throws CacheUncheckedException rather than returning an empty list.
		CacheInstance<CacheDTO> cache = ContainerHolder.getInstance().getContainer().getCurrentCacheApplication().getCache(cacheType);
		if(cache == null){
			throw new CacheUncheckedException("can not find cache by cacheType【"+cacheType.getName()+"】");
		}
		return get(cache,parameters);
	}
	/**
	 * 通过转换Map为parameters，从该cache实例中对指定条件的结果进行查询<br>
	 * @param cache
	 * @param parameterMap
	 * @return
	 */
	public <CacheDTO> List<CacheDTO> get(CacheInstance<CacheDTO> cache,Map<String,String> parameterMap){
		return get(cache,ParameterParser.toEqualsParameterList(parameterMap));
	}
	/**
	 * 从该cache实例中对指定条件的结果进行查询<br>
	 * @param cache
	 * @param parameters
	 * @return
	 */
	public <CacheDTO> List<CacheDTO> get(CacheInstance<CacheDTO> cache,List<Parameter> parameters){
		// Unlike getOne, no count or emptiness check is made; the results are returned as the
		// cache produced them.
		ResultHolder<CacheDTO> result = null;
		result = cache.get(parameters);
		return result.getResults();
	}
	/**
	 * 该方法与{@link CacheTemplate#getOne(Class, Parameter...)}的区别是本方法的返回结果中，并不直接対返回结果进行结果数量和空的判断。<br>
	 * 该方法会比较灵活的返回一些特殊信息记录，例如是否命中<br>
	 * 
	 * @param cacheType
	 * @param parameterMap
	 * @return
	 */
	public <CacheDTO> ResultHolder<CacheDTO> getResultHolder(Class<CacheDTO> cacheType,Map<String,?> parameterMap){
		return getResultHolder(cacheType,ParameterParser.toEqualsParameterList(parameterMap));
	}
	
	/**
	 * 该方法与{@link CacheTemplate#getOne(Class, Parameter...)}的区别是本方法的返回结果中，并不直接対返回结果进行结果数量和空的判断。<br>
	 * 该方法会比较灵活的返回一些特殊信息记录，例如是否命中<br>
	 * 
	 * @param cacheType
	 * @param parameters
	 * @return
	 */
	public <CacheDTO> ResultHolder<CacheDTO> getResultHolder(Class<CacheDTO> cacheType,Parameter... parameters){
		return getResultHolder(cacheType,Arrays.asList(parameters));
	}
	
	/**
	 * 该方法与{@link CacheTemplate#getOne(Class, Parameter...)}的区别是本方法的返回结果中，并不直接対返回结果进行结果数量和空的判断。<br>
	 * 该方法会比较灵活的返回一些特殊信息记录，例如是否命中<br>
	 * 如果找不到对应的缓存，返回一个未命中的结果。
	 * 
	 * @param cacheType
	 * @param parameters
	 * @return ResultHolder
	 */
	public <CacheDTO> ResultHolder<CacheDTO> getResultHolder(Class<CacheDTO> cacheType,List<Parameter> parameters){
		// Never throws for an unknown type; the caller tells a miss from a hit through the holder.
		CacheInstance<CacheDTO> cache = ContainerHolder.getInstance().getContainer().getCurrentCacheApplication().getCache(cacheType);
		if(cache == null){
			// false sits where a cache passes its own isEntireLoad flag, so a missing cache never
			// reports a full load.
			return CacheResultHolder.defaultMissedResult(cacheType, false);
		}
		// Query errors are not rethrown here; the cache folds them into the returned holder.
		return cache.get(parameters);
	}
	/**
	 * 根据当前上下文环境和缓存的name得到一个cache实例（如果cache不可用，那么返回null).
	 * @param cacheName
	 * @return
	 */
	public CacheInstance<?> getCache(String cacheName){
		// Returns null when the current cache application has no usable cache of that name.
		return ContainerHolder.getInstance().getContainer().getCurrentCacheApplication().getCache(cacheName);
	}
	/***
	 * 根据当前上下文环境和缓存的值类型得到一个cache实例（如果cache不可用，那么返回null).
	 * 注意这里只是一个映射，并且最后一层映射的缓存。
	 * @param cacheType
	 * @return
	 */
	public <CacheDTO> CacheInstance<CacheDTO> getCache(Class<CacheDTO> cacheType){
		// Returns null when no usable cache maps to this type.
		return ContainerHolder.getInstance().getContainer().getCurrentCacheApplication().getCache(cacheType);
	}
}
