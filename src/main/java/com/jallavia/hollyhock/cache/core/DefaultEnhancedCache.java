/*
 * Keeps the values of one cache type in a primary-key index with named secondary indexes, or in a
 * keyed processor when no primary key is set, and hands load status to a status object. Queries go
 * through a handler that matches indexes for the parameters and turns a CRUD failure into a missed
 * result. List puts and removes go through the primary key first, then repeat the change in every
 * secondary index, so setPk must come before them. Key-based get, put and remove use the keyed
 * processor, and the loaded check guards list puts by default and both removes.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.executor.CacheQueryHandler;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.parameter.ParameterParser;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.KeyValueCrudProcessor;
import com.jallavia.hollyhock.cache.structure.Index;
import com.jallavia.hollyhock.cache.structure.KeyPKIndex;
import com.jallavia.hollyhock.cache.structure.KeyValueIndex;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.util.ObjectUtils;

public class DefaultEnhancedCache<CacheDTO> implements CacheInstance<CacheDTO>{
	 private static final Logger logger = LoggerFactory.getLogger(DefaultEnhancedCache.class);
	 private String name;
	 /**
	  * Every status getter and transition below forwards to this object.
	  */
	 private DefaultStatus status = DefaultStatus.newInstance();
	 /**
	  * get(String) always reads this and throws if it is unset. Without a pk, clear, put(String,
	  * value) and remove(String) also fall back to it.
	  */
	 protected KeyValueCrudProcessor<CacheDTO> nullIndexValueCrudProcessor;//用于为处理无主键状态下的数据结构
	 protected CacheDefinitionImpl<CacheDTO> cacheDefinition;//该缓存的定义
	 /**
	  * Null until setPk is called, and list put and remove throw while it is null. Once set,
	  * put(String, value) ignores its key and sends the value through the list put.
	  */
	 protected KeyValueIndex<CacheDTO> pk;//主键
	/*--------基础属性--------*/
	 private Class<CacheDTO> cacheType;//该缓存的值的类型
	/*--------基础属性--------*/

	 private boolean entireLoad;
	/*--------索引常量参数区域--------*/
	 protected final ConcurrentMap<String,KeyValueIndex<CacheDTO>> keyValueIndexs = new ConcurrentHashMap<String,KeyValueIndex<CacheDTO>>();
	 /**
	  * Both index maps are keyed by index name, so adding an index whose name is already present
	  * replaces the earlier one. The maps are final and only ever filled.
	  */
	 protected final ConcurrentMap<String,KeyPKIndex<CacheDTO>> keyPKIndexs = new ConcurrentHashMap<String,KeyPKIndex<CacheDTO>>();
	/*--------索引常量参数区域--------*/

	/*------基础方法------*/
	 
	 
	 @Override
	 public void setStatus(int status) {
			this.status.setStatus(status);
	 }

	 /**
	  * Public way to create an instance, as the constructor is protected.
	  */
	 public static <CacheDTO> DefaultEnhancedCache<CacheDTO> newInstance(CacheDefinitionImpl<CacheDTO> cacheDefinition){
		 return new DefaultEnhancedCache<CacheDTO>(cacheDefinition);
	 }
	 /**
	  * The definition must be non-null. Name and type are copied from it once, so later setName or
	  * setCacheType calls can make them differ from it. The pk, the indexes and the keyed
	  * processor are not set here and must be supplied through their setters before use.
	  */
	 protected DefaultEnhancedCache(CacheDefinitionImpl<CacheDTO> cacheDefinition){
		 this.cacheDefinition = cacheDefinition;
		 this.cacheType = cacheDefinition.getCacheType();
		 this.name = cacheDefinition.getName();
	 }

	@Override
	public String getStatusdescription() {
		return status.getStatusdescription();
	}

	@Override
	public int getStatus() {
		return status.getStatus();
	}

	/**
	 * Delegates to the status object, which may throw CacheStatusException. A list put with
	 * checking on and both remove methods call this before touching any data.
	 */
	@Override
	public void checkLoaded() throws CacheStatusException {
		status.checkLoaded();
	}

	@Override
	public void startLoading() {
		status.startLoading();
		
	}

	@Override
	public void finishLoading() {
		status.finishLoading();
	}

	@Override
	public void empty() {
		status.empty();
	}
	@Override
	public boolean isLoaded() {
		return status.isLoaded();
	}

	/**
	 * Matching runs here, before the handler is returned, because isCacheHit asks about a miss and
	 * get runs the query on an already matched handler.
	 */
	protected CacheQueryHandler<CacheDTO> createAndMatchCacheQueryHandle(List<Parameter> parameters) {
		 CacheQueryHandler<CacheDTO> handle = CacheQueryHandler.forParameterList(this,parameters);
		 handle.matchIndexs();
		 return handle;
	}

	/**
	 * An unloaded cache reports a miss without building a handler. Otherwise a hit only means
	 * index matching found no miss, and no query is run.
	 */
	@Override
	public boolean isCacheHit(List<Parameter> parameters) {
		if(!this.isLoaded()){
			return false;
		}
		return !this.createAndMatchCacheQueryHandle(parameters).isMissed();
	}
	
	@Override
	public ResultHolder<CacheDTO>  get(Map<String, String> parameters) {
		return get(ParameterParser.toEqualsParameterList(parameters));
	}

	
	/**
	 * A CrudException from the query does not reach the caller. The handler is switched to a miss
	 * result and keeps the error, so callers must inspect the returned holder rather than expect
	 * an exception.
	 */
	@Override
	public ResultHolder<CacheDTO> get(List<Parameter> parameters) {
		logger.debug("-------- ResultHolder<CacheDTO> get(List<Parameter> parameters) start --------");
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this)+"List<Parameter>:"+parameters);
	 	CacheQueryHandler<CacheDTO> handle = createAndMatchCacheQueryHandle(parameters);
	 	try{
	 		handle.doQuery();
	 	}catch(CrudException e){
	 		handle.setMissResult();
	 		handle.setHandleError(e);
	 	}
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this)+"query resultHolder:"+handle.getResultHolder());
		logger.debug("-------- ResultHolder<CacheDTO> get(List<Parameter> parameters) end --------");
	 	return handle.getResultHolder();
	 }
	
	@Override
	public void put(List<CacheDTO> values) throws CrudException, CacheStatusException {
		this.put(values, true);
	}
	
	/**
	 * Replaces before it inserts. When any secondary index exists, entries the pk reports as
	 * already present are first taken out of every index. This way a value stored again under the
	 * same primary key does not leave entries under its old indexed field values. With no
	 * secondary indexes, the pk put alone handles it.
	 */
	@Override
	public void put(List<CacheDTO> values,boolean checkStatus) throws CrudException, CacheStatusException {
		// Passing false skips the loaded check, so values can be written whatever the status is.
		if(checkStatus){
			this.checkLoaded();
		}
		if(pk==null){
			throw new CacheUncheckedException(this,"can not invoke put(List<CacheDTO> values, boolean checkStatus) when pk is null!");
		}
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this));
		logger.debug("-------- void put(List<CacheDTO> values, boolean checkStatus) start --------");
		// Skipped when there are no secondary indexes, since only they could hold entries left
		// over from old values.
		if(!keyPKIndexs.isEmpty() || !keyValueIndexs.isEmpty()){
			Map<String,CacheDTO> existsPKValues = pk.getExistsKeyValues(values);
			logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this)+"remove existsPKValues:【"+existsPKValues.keySet()+"】");
			for(KeyPKIndex<CacheDTO> index : keyPKIndexs.values()){
				index.remove(existsPKValues);
			}
			// Value indexes are purged only when some values already existed. The KeyPKIndex
			// removal above runs even with an empty map.
			if(!existsPKValues.isEmpty()){
				List<CacheDTO> existsValues = new LinkedList<CacheDTO>(existsPKValues.values());
				for(KeyValueIndex<CacheDTO> index : keyValueIndexs.values()){
					index.removeAndGetPrimaryKeyValues(existsValues);
				}
			}
		}
		// The pk write comes first because the pk-to-value map it returns is what the KeyPKIndexes
		// store. Value indexes take the raw list.
		Map<String,CacheDTO> pkValueMap = pk.putAndGetPrimaryKeyValues(values);
		for(KeyValueIndex<CacheDTO> index : keyValueIndexs.values()){
			index.putAndGetPrimaryKeyValues(values);
		}
		for(KeyPKIndex<CacheDTO> index : keyPKIndexs.values()){
			index.add(pkValueMap);
		}
		logger.debug("-------- void put(List<CacheDTO> values, boolean checkStatus) end --------");
	}

	@Override
	public CacheDefinitionImpl<CacheDTO> getCacheDefinition() {
		return cacheDefinition;
	}
	
	/**
	 * Same order as put: the pk map feeds the KeyPKIndexes, while value indexes get the caller's
	 * list. There is no flag to skip the loaded check, and that check runs before the pk null
	 * test.
	 */
	@Override
	public void remove(List<CacheDTO> values) throws CacheStatusException, CrudException {
		this.checkLoaded();
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this));
		logger.debug("-------- void remove(List<CacheDTO> values) start --------");
		if(pk==null){
			throw new CacheUncheckedException(this,"can not invoke remove(List<CacheDTO> values) when pk is null!");
		}
		Map<String,CacheDTO> pkValueMap = pk.removeAndGetPrimaryKeyValues(values);
		for(KeyValueIndex<CacheDTO> index : keyValueIndexs.values()){
			index.removeAndGetPrimaryKeyValues(values);
		}
		for(KeyPKIndex<CacheDTO> index : keyPKIndexs.values()){
			index.remove(pkValueMap);
		}
		logger.debug("-------- void remove(List<CacheDTO> values) end --------");
	}

	@Override
	public Class<CacheDTO> getCacheType() {
		return cacheType;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Neither checks nor changes status. Indexes are emptied first, then the pk, or when there is
	 * no pk the keyed processor, which must then have been set.
	 */
	@Override
	public void clear() throws CrudException {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this));
		logger.debug("-------- void clear() start --------");
		for(KeyValueIndex<CacheDTO> index : keyValueIndexs.values()){
			index.clear();
		}
		for(KeyPKIndex<CacheDTO> index : keyPKIndexs.values()){
			index.clear();
		}
		if(pk!=null){
			pk.clear();
		}else{
			nullIndexValueCrudProcessor.clear();
		}
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this));
		logger.debug("-------- void clear() end --------");
	}
	@Override
	public void error() {
		status.error();
	}
	@Override
	public KeyValueIndex<CacheDTO> getPk() {
		return pk;
	}
	@Override
	public void setPk(KeyValueIndex<CacheDTO> pk) {
		this.pk = pk;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCacheDefinition(CacheDefinitionImpl<CacheDTO> cacheDefinition) {
		this.cacheDefinition = cacheDefinition;
	}

	

	public void setCacheType(Class<CacheDTO> cacheType) {
		this.cacheType = cacheType;
	}

	/**
	 * Only an actual change is applied and logged. Passing the current status does nothing.
	 */
	@Override
	public void handleStatusChanged(int status){
		if(getStatus() != status){
			setStatus(status);
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this)+"status change to "+getStatusdescription());
		}
	}

	/**
	 * Reads only the keyed processor, whatever the pk is. A CrudException gives a missed result, a
	 * null value gives defaultNonResult rather than a miss, and a found value gives a one-element
	 * list. Each holder carries the entireLoad flag.
	 */
	@Override
	public ResultHolder<CacheDTO> get(String key) {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this));
		logger.debug("-------- ResultHolder<CacheDTO> get(String key) start--------");
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this)+"key:【"+key+"】");
		CacheDTO value = null;
		if(nullIndexValueCrudProcessor==null){
			throw new CacheUncheckedException(this,"nullIndexValueCrudProcessor can not be null in get(String key) !");
		}
		try {
			value = nullIndexValueCrudProcessor.get(key);
		} catch (CrudException e) {
			logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this)+"get value from curd processor error!",e);
			return CacheResultHolder.defaultMissedResult(cacheType, this.isEntireLoad());
		}
		if(value==null){
			return CacheResultHolder.defaultNonResult(cacheType,this.isEntireLoad());
		}
		List<CacheDTO> result = new LinkedList<CacheDTO>();
		result.add(value);
		logger.debug("-------- ResultHolder<CacheDTO> get(String key) end--------");
		return CacheResultHolder.defaultResult(cacheType,result,this.isEntireLoad());
	}

	/**
	 * With a pk, the key is ignored and the value goes through the checked list put, so the loaded
	 * check applies. Without a pk, the value is stored under the key in the keyed processor with
	 * no status check.
	 */
	@Override
	public void put(String key, CacheDTO value) throws CacheStatusException,
			CrudException {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(this));
		logger.debug("-------- void put(String key, CacheDTO value) start--------");
		if(pk!=null){
			List<CacheDTO> valueList = new LinkedList<CacheDTO>();
			valueList.add(value);
			put(valueList);
		}else{
			nullIndexValueCrudProcessor.putAndSerialize(key, value);	
		}
		logger.debug("-------- void put(String key, CacheDTO value) end--------");
	}

	/**
	 * Key removal is only for caches without a pk. The loaded check runs before the pk test.
	 */
	@Override
	public void remove(String key) throws CrudException,
			CacheStatusException {
		this.checkLoaded();
		if(pk!=null){
			throw new CacheUncheckedException(this,"cache has primary key,can not remove by key directly!");
		}
		nullIndexValueCrudProcessor.remove(key);
	}

	@Override
	public void setNullIndexValueCrudProcessor(
			KeyValueCrudProcessor<CacheDTO> valueCrudProcessor) {
		this.nullIndexValueCrudProcessor = valueCrudProcessor;
	}

	/**
	 * Does not fill the index from values already stored. It only receives values from later puts
	 * and removes.
	 */
	@Override
	public void addKeyPKIndex(KeyPKIndex<CacheDTO> index) {
		keyPKIndexs.put(index.getName(), index);
		
	}

	@Override
	public void addKeyValueIndex(KeyValueIndex<CacheDTO> index) {
		logger.debug("index:::"+index);
		keyValueIndexs.put(index.getName(), index);
	}
	
	/**
	 * Returns a live view of the map's values rather than a copy, so later index additions show up
	 * in it.
	 */
	@Override
	public Collection<KeyPKIndex<CacheDTO>>  getKeyPKIndexs() {
		return keyPKIndexs.values();
	}

	@Override
	public Collection<KeyValueIndex<CacheDTO>>  getKeyValueIndexs(){
		return keyValueIndexs.values();
	}

	
	/**
	 * Compares name, type, pk and both index maps, but not status, entireLoad, the definition or
	 * the keyed processor. The name of this instance must be non-null.
	 */
	@Override
	public boolean equals(Object target) {
		if(target==null || !(target instanceof DefaultEnhancedCache)){
			return false;
		}
		DefaultEnhancedCache<?> tar = (DefaultEnhancedCache<?>)target;
		if(!this.name.equals(tar.getName())){
			return false;
		}
		if(!ObjectUtils.nullSafeEquals(this.getCacheType(), tar.getCacheType())){
			return false;
		}
		if(!ObjectUtils.nullSafeEquals(this.getPk(), tar.getPk())){
			return false;
		}
		if(!ObjectUtils.nullSafeEquals(this.keyPKIndexs, tar.keyPKIndexs)){
			return false;
		}
		if(!ObjectUtils.nullSafeEquals(this.keyValueIndexs, tar.keyValueIndexs)){
			return false;
		}
		return true;
	}
	
	/**
	 * Uses only name and type, a subset of what equals compares, so caches that are equal get
	 * equal hashes. Both must be non-null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getName().hashCode();
		result = prime * result + this.getCacheType().hashCode();
		return result;
	}
	/**
	 * Writes the pk, then KeyPKIndexes, then value indexes. The indexs element appears only when
	 * at least one index exists.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<DefaultEnhancedCache name='");
		buf.append(name);
		buf.append("' cacheType='");
		buf.append(cacheType.getName());
		buf.append("' status='");
		buf.append(status.getStatusdescription());
		buf.append("'>\n");
		if(pk!=null){
			buf.append("\t");
			buf.append(pk);
			buf.append("\t");
		}
		if((keyValueIndexs!=null && !keyValueIndexs.isEmpty()) || (keyPKIndexs!=null && !keyPKIndexs.isEmpty())){
			buf.append("<indexs>");
			for(Index<CacheDTO> index: this.keyPKIndexs.values()){
				buf.append("\t");
				buf.append("\t");
				buf.append(index);
			}
			for(Index<CacheDTO> index: this.keyValueIndexs.values()){
				buf.append("\t");
				buf.append("\t");
				buf.append(index);
			}
			buf.append("</indexs>");
		}
		buf.append("</DefaultEnhancedCache>\n");
		return buf.toString();
	}
	/**
	 * Set only through setEntireLoad. get(String) passes it into every result holder it builds.
	 */
	@Override
	public boolean isEntireLoad() {
		return entireLoad;
	}

	@Override
	public void setEntireLoad(boolean entireLoad) {
		this.entireLoad = entireLoad;
	}

	/**
	 * Not stored here: each call reads it from the definition.
	 */
	@Override
	public boolean isEnabledL2Cache() {
		return this.cacheDefinition.isEnabledL2Cache();
	}
	@Override
	public boolean isLoading() {
		return status.isLoading();
	}

}
