/*
 * Answers a cache query made of column parameters by choosing which of the cache's indexes can
 * serve them, querying those indexes and combining their results into one result holder.
 * Construction groups the parameters by column. matchIndexs then tests the primary key, the
 * key-value indexes and the key-PK indexes against those groups, runs the registered parameter
 * handlers and records which groups were covered. doQuery must come after matchIndexs. The handler
 * also acts as a ResultHolder by forwarding to whichever holder doQuery last produced, and a miss
 * or non outcome from matching makes doQuery return without querying any index.
 */
package com.jallavia.hollyhock.cache.executor;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.core.CacheResultHolder;
import com.jallavia.hollyhock.cache.core.ResultHolder;
import com.jallavia.hollyhock.cache.factory.DefaultCacheFactory;
import com.jallavia.hollyhock.cache.parameter.Parameter;
import com.jallavia.hollyhock.cache.parameter.ParameterException;
import com.jallavia.hollyhock.cache.parameter.ParameterGroup;
import com.jallavia.hollyhock.cache.parameter.ParameterHandler;
import com.jallavia.hollyhock.cache.parameter.ParameterMatchResult;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.structure.IndexQueryBuilder;
import com.jallavia.hollyhock.cache.structure.KeyPKIndex;
import com.jallavia.hollyhock.cache.structure.KeyValueIndex;
import com.jallavia.hollyhock.cache.structure.PrimaryKeyResultHolder;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CacheQueryHandler<CacheDTO> implements ResultHolder<CacheDTO> {
	
	
	private static Logger logger = LoggerFactory.getLogger(CacheQueryHandler.class);

	/**
	 * Starts uninitialized and may be replaced as a whole by doQuery, so a reference obtained
	 * earlier through getResultHolder can point at an older holder.
	 */
	private ResultHolder<CacheDTO> resultHolder;
	
	private List<Parameter> originalParameterList;
	
	private CacheInstance<CacheDTO> cache;
	
	/**
	 * Parameters keyed by column name, with one ParameterGroup per distinct column; a group's mark
	 * records that some matched index or handler covers it.
	 */
	private Map<String, ParameterGroup> groupMap = new HashMap<String, ParameterGroup>();
	
	/**
	 * Handlers run in insertion order after all index matching; init registers the default one.
	 */
	private List<ParameterHandler<CacheDTO>> parsers = new LinkedList<ParameterHandler<CacheDTO>>();
	
	/**
	 * Key-value indexes chosen to serve the query, each with the groups it covers; the primary key
	 * index is stored here too when it matches.
	 */
	private Map<KeyValueIndex<CacheDTO>, List<ParameterGroup>> keyValueIndexMatchedMap = new HashMap<KeyValueIndex<CacheDTO>, List<ParameterGroup>>();
	
	/**
	 * Key-PK indexes chosen to serve the query; doQuery resolves these first, before any key-value
	 * index.
	 */
	private Map<KeyPKIndex<CacheDTO>, List<ParameterGroup>> keyPKIndexMatchedMap = new HashMap<KeyPKIndex<CacheDTO>, List<ParameterGroup>>();

    /**
     * Set only by indexMatchComplete; doQuery refuses to run until it is true.
     */
    private boolean indexMatchingComplete = false;
    
    /**
     * Copied from the cache at construction; isEntiredLoaded returns this rather than the holder's
     * value, and doQuery passes it to any default holder it builds.
     */
    private boolean isEntiredLoaded;
	
	/**
	 * ParameterException is unchecked, since markParameterGroup throws it without declaring it, so
	 * forParameterList need not declare it either.
	 */
	private CacheQueryHandler(CacheInstance<CacheDTO> cache, List<Parameter> parameters) throws ParameterException {
		logger.debug("created CacheQueryHandle from cache【" + cache.getName() + "】and parameters【" + parameters + "】");
		this.resultHolder = CacheResultHolder.defaultUninitialized(cache.getCacheType(), cache.isEntireLoad());
		this.cache = cache;
		this.isEntiredLoaded = cache.isEntireLoad();
		init(parameters);
	}
	
	
	
	/**
	 * The returned handler still needs matchIndexs and then doQuery before its results mean
	 * anything.
	 */
	public static <CacheDTO> CacheQueryHandler<CacheDTO> forParameterList(CacheInstance<CacheDTO> cache, List<Parameter> parameterList){
		return new CacheQueryHandler<CacheDTO>(cache, parameterList);
	}
	
	
	
	@SuppressWarnings("unchecked")
	protected void init(List<Parameter> parameters) {
		// A null or empty list is an immediate miss; returning here also skips addDefaultParsers,
		// so no handler is registered and on a first init originalParameterList stays null.
		if(parameters == null || parameters.size() == 0) {
			resultHolder.setHitResult(HitResult.miss);
			return;
		}
		// 1. check parameters param map, get all group of parameters;
		if (this.originalParameterList != null) {
			this.originalParameterList.clear();
		}
		this.originalParameterList = new LinkedList<Parameter>();
		if (groupMap != null) {
			this.groupMap.clear();
		}
		groupMap = new HashMap<String, ParameterGroup>(parameters.size());
		// Parameters on the same column share a group: the columns status, status, id give two
		// groups, with status holding two parameters.
		for (Parameter p : parameters) {
			// 1. put in origin list
			originalParameterList.add(p);
			// 2. create group map
			ParameterGroup group = groupMap.get(p.getColumnName());
			if (group == null) {
				group = ParameterGroup.newInstance(p);
			} else {
				group.addParameter(p);
			}
			groupMap.put(p.getColumnName(), group);
		}
		
		addDefaultParsers();
	}
	
	
	
	/**
	 * Lifts group-level outcomes to the whole query, with non outweighing miss. A miss group sets
	 * miss but the scan goes on, while a non group sets non and stops, so the groups miss then non
	 * end as non, and so do non then miss. The handler does nothing once the query is already miss
	 * or non.
	 */
	class DefaultParameterHandle<E> implements ParameterHandler<E> {

		@Override
		public void doHandle(CacheQueryHandler<E> handle) {
			if (handle.isMissed() || handle.isNon()) {
				return;
			}
			Collection<ParameterGroup> groupCollection = handle.getGroupMap().values();
			Iterator<ParameterGroup> groups = groupCollection.iterator();
			while (groups.hasNext()) {
				ParameterGroup group = groups.next();
				if (group.getHitResult() == HitResult.miss) {
					handle.setMissResult();
				} else if (group.getHitResult() == HitResult.non) {
					handle.setNonResult();
					return;
				}
			}
			return;
		}

	}
	
	
	
	
	/**
	 * Called from init; a subclass can override it to register other handlers for the last step of
	 * matchIndexs.
	 */
	protected void addDefaultParsers(){
		parsers.add(new DefaultParameterHandle<CacheDTO>());
	}



	public HitResult getHitResult() {
		return resultHolder.getHitResult();
	}
	
	public void setMissResult() {
		resultHolder.setHitResult(HitResult.miss);
	}
	
	public void setNonResult() {
		resultHolder.setHitResult(HitResult.non);
	}

	public boolean isMissed() {
		return resultHolder.isMissed();
	}
	
	public boolean isNon() {
		return resultHolder.isNon();
	}



	public List<Parameter> getOriginalParameterList() {
		return originalParameterList;
	}



	public Map<String, ParameterGroup> getGroupMap() {
		return groupMap;
	}
	
	/**
	 * Order matters: the primary key is tried first as a key-value index, then the other key-value
	 * indexes, then the key-PK indexes, then the handlers, and only after that are unmarked groups
	 * turned into a miss.
	 */
	public void matchIndexs() {
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "CacheQueryHandle: match index start :");
		// 1. use primary key index to match
		// 2. use key value indexs to match
		matchKeyValueIndex(cache.getPk());
		matchKeyValueIndex(cache.getKeyValueIndexs().toArray(new KeyValueIndex[0]));
		// 3. use key primary key indexs to match
		matchKeyPKIndex(cache.getKeyPKIndexs().toArray(new KeyPKIndex[0]));
		// 4. use key parsers to match parameterGroup
		Iterator<ParameterHandler<CacheDTO>> parserIte = parsers.iterator();
		while(parserIte.hasNext()) {
			ParameterHandler<CacheDTO> parser = parserIte.next();
			parser.doHandle(this);
		}
		
		// Runs after the handlers, so groups they mark count as covered.
		indexMatchComplete();
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "CacheQueryHandle: matched indexs:");
		for(KeyPKIndex<CacheDTO> index : keyPKIndexMatchedMap.keySet()){
			logger.debug("index【" + index.getName() + "】");
		}
		for(KeyValueIndex<CacheDTO> index : keyValueIndexMatchedMap.keySet()){
			logger.debug("index【" + index.getName() + "】");
		}
		logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "CacheQueryHandle: index match completely!");
	}
	
	
	/**
	 * Tests each key-PK index against all groups. A missed match sets miss, but later indexes are
	 * still tried. A match reporting non sets non, leaves this index as the only map entry and
	 * stops. Any other match marks its groups and records the index unless the query is already
	 * non. An index that neither misses nor matches is ignored.
	 */
	protected void matchKeyPKIndex(KeyPKIndex<CacheDTO>... keyPKIndexs) {
		if(keyPKIndexs == null || keyPKIndexs.length == 0) {
			return;
		}
		for(KeyPKIndex<CacheDTO> queryBuilder : keyPKIndexs) {
			ParameterMatchResult result = queryBuilder.parameterMatch(groupMap);
			logger.debug("result.isMissed():::" + result.isMissed());
			if(result.isMissed()) {
			    resultHolder.setHitResult(HitResult.miss);
			} else if(result.isMatched()){
			    if(result.isNon()){
			    	resultHolder.setHitResult(HitResult.non);
			        keyPKIndexMatchedMap.clear();
			        keyPKIndexMatchedMap.put(queryBuilder, result.getMatchedParameters());
			        return;
			    } else {
			        for(ParameterGroup group : result.getMatchedParameters()){
			            group.mark();
			        }
			        // Groups are marked even when the query is already non, so indexMatchComplete
			        // still counts them as covered.
			        if(isNon()) {
			            continue;
			        } else {
			            keyPKIndexMatchedMap.put(queryBuilder, result.getMatchedParameters());
			        }
			    }
			}
		}
	}
	
	/**
	 * Same rules as matchKeyPKIndex, applied to the key-value index map.
	 */
	public void matchKeyValueIndex(KeyValueIndex<CacheDTO>... keyValueIndexs) {
		
		if(keyValueIndexs == null || keyValueIndexs.length == 0) {
			return;
		}
		for(KeyValueIndex<CacheDTO> queryBuilder : keyValueIndexs) {
			ParameterMatchResult result = queryBuilder.parameterMatch(groupMap);
			logger.debug("result.isMissed():::" + result.isMissed());
			if(result.isMissed()) {
			    resultHolder.setHitResult(HitResult.miss);
			} else if(result.isMatched()){
				if(result.isNon()){
					resultHolder.setHitResult(HitResult.non);
			        keyValueIndexMatchedMap.clear();
			        keyValueIndexMatchedMap.put(queryBuilder, result.getMatchedParameters());
			        return;
			    } else {
			        for(ParameterGroup group : result.getMatchedParameters()){
			            group.mark();
			        }
			        if(isNon()) {
			            continue;
			        } else {
			            keyValueIndexMatchedMap.put(queryBuilder, result.getMatchedParameters());
			        }
			    }
			}
		}
	}
	
	
	
	
	
	/**
	 * Any group left unmarked turns the query into a miss: with groups on columns a and b and only
	 * an index on a matched, b stays unmarked and the result is miss.
	 */
	protected void indexMatchComplete() {
		Collection<ParameterGroup> groups = groupMap.values();
		Iterator<ParameterGroup> gIt = groups.iterator();
		while(gIt.hasNext()){
			ParameterGroup group = gIt.next();
			if(!group.isMarked()){
				setMissResult();
			}
		}
	    indexMatchingComplete = true;
	}
    
    /**
     * Lets a handler declare a column served so that indexMatchComplete does not count it as a
     * miss; an unknown column throws ParameterException.
     */
    public void markParameterGroup(String columnName) {
        ParameterGroup group = groupMap.get(columnName);
        if(group == null) {
            throw new ParameterException("column [" + columnName + "] is not in the parameter group map!");
        }
        group.mark();
    }
    
    
    /**
     * Throws CacheUncheckedException unless matchIndexs has completed.
     */
    public void doQuery() throws CrudException {
    	if (!indexMatchingComplete) {
			throw new CacheUncheckedException(cache, "Index matching do not complete");
		}
    	logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "CacheQueryHandle:doQuery() start:");
        if(this.isMissed() || this.isNon()){
        	logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "CacheQueryHandle:index matched result:" + getHitResult());
        	return;
        }
        // The first key-PK result becomes pkHolder and each later one is intersected into it, with
        // the loop stopping once pkHolder reports non.
        PrimaryKeyResultHolder pkHolder = null;
        PrimaryKeyResultHolder tempHolder = null;
        Set<Entry<KeyPKIndex<CacheDTO>, List<ParameterGroup>>> pksets = keyPKIndexMatchedMap.entrySet();
        Iterator<Entry<KeyPKIndex<CacheDTO>, List<ParameterGroup>>> pkIte = pksets.iterator();
        while(pkIte.hasNext()) {
            Entry<KeyPKIndex<CacheDTO>, List<ParameterGroup>> entry = pkIte.next();
            IndexQueryBuilder index = entry.getKey();
            logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "query by KeyPKIndex【" + entry.getKey().getName() + "】 ,List<ParameterGroup>【" + entry.getValue() + "】");
            tempHolder = index.createPrimaryKeyResult(entry.getValue());
            logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "query result:tempHolder:【" + tempHolder + "】");
            if(pkHolder == null){
                pkHolder = tempHolder;
            }else{
            	logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "intersect pkHolder【" + pkHolder + "】 and tempHolder【" + tempHolder + "】");
                pkHolder.intersect(tempHolder);
                logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "intersect result pkHolder is 【" + pkHolder + "】");
            }
            if(pkHolder.isNon()){
                break;
            }
        }
        logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "query by matched keyPkIndexs completely, pkHolder is 【" + pkHolder + "】");
        // With no key-PK index matched, pkHolder is null and resultHolder stays the uninitialized
        // holder from construction; otherwise it is replaced by a default non or missed holder, or
        // by what the primary key index returns for the key set.
        if(pkHolder != null){
        	if(pkHolder.isNon()){
        		resultHolder = CacheResultHolder.defaultNonResult(cache.getCacheType(), isEntiredLoaded);
        	}else if(pkHolder.isMissed()){
        		resultHolder = CacheResultHolder.defaultMissedResult(cache.getCacheType(), isEntiredLoaded);
        	}else{
        		resultHolder = cache.getPk().doQuery(pkHolder);
        	}
        }
        // Key-value results are adopted when resultHolder is still uninitialized and intersected
        // into it otherwise; the loop stops as soon as the result is non.
        Set<Entry<KeyValueIndex<CacheDTO>, List<ParameterGroup>>> schemas = keyValueIndexMatchedMap.entrySet();
        Iterator<Entry<KeyValueIndex<CacheDTO>, List<ParameterGroup>>> schemaIte = schemas.iterator();
        while(schemaIte.hasNext()) {
            Entry<KeyValueIndex<CacheDTO>, List<ParameterGroup>> entry = schemaIte.next();
            KeyValueIndex<CacheDTO> index = entry.getKey();
            if(resultHolder.isNon()){
            	break;
            }
            logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "query by KeyValueIndex【" + entry.getKey().getName() + "】 ,List<ParameterGroup>【" + entry.getValue() + "】");
            ResultHolder<CacheDTO> tempResultHolder = index.doQuery(entry.getValue());
            logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "query result:tempResultHolder:【" + tempResultHolder + "】");
            if(!resultHolder.isInitialized()){
                resultHolder = tempResultHolder;
                continue;
            }
            logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "intersect resultHolder【" + resultHolder + "】 and tempResultHolder【" + tempResultHolder + "】");
            resultHolder.intersect(tempResultHolder);
            logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "intersect result resultHolder is 【" + resultHolder + "】");
            
        }
        logger.debug(DefaultCacheFactory.getCacheSimpleDescription(cache) + "CacheQueryHandle:doQuery() finished!");
    }





	/**
	 * Like the other ResultHolder methods here, this forwards to the current holder, which after
	 * doQuery may differ from the one built at construction.
	 */
	@Override
	public void setHitResult(HitResult hitResult) {
		this.resultHolder.setHitResult(hitResult);
	}



	@Override
	public CacheDTO getAndCheckResult()
			throws CacheMissedException, CacheTooManyRowsException {
		return this.resultHolder.getAndCheckResult();
	}



	@Override
	public List<CacheDTO> getAndCheckResultList() throws CacheMissedException {
		return this.resultHolder.getAndCheckResultList();
	}



	@Override
	public Class<CacheDTO> getCacheType() {
		return this.resultHolder.getCacheType();
	}



	@Override
	public List<CacheDTO> getResults() {
		return this.resultHolder.getResults();
	}



	public ResultHolder<CacheDTO> getResultHolder() {
		return resultHolder;
	}



	/**
	 * Replaces the holder that all forwarding methods and doQuery work on.
	 */
	public void setResultHolder(ResultHolder<CacheDTO> resultHolder) {
		this.resultHolder = resultHolder;
	}



	@Override
	public void setHandleError(Throwable error) {
		this.resultHolder.setHandleError(error);
	}



	@Override
	public Throwable getHandleError() {
		return this.resultHolder.getHandleError();
	}



	@Override
	public void intersect(ResultHolder<CacheDTO> target) {
		this.resultHolder.intersect(target);
	}



	@Override
	public boolean isInitialized() {
		return this.resultHolder.isInitialized();
	}



	/**
	 * Answers from this handler's own flag, not from the holder.
	 */
	@Override
	public boolean isEntiredLoaded() {
		return this.isEntiredLoaded;
	}



	/**
	 * Only affects default holders that doQuery builds afterwards.
	 */
	public void setEntiredLoaded(boolean isEntiredLoaded) {
		this.isEntiredLoaded = isEntiredLoaded;
	}



	/**
	 * Returns the live map rather than a copy; so does getKeyPKIndexMatchedMap.
	 */
	public Map<KeyValueIndex<CacheDTO>, List<ParameterGroup>> getKeyValueIndexMatchedMap() {
		return keyValueIndexMatchedMap;
	}



	public Map<KeyPKIndex<CacheDTO>, List<ParameterGroup>> getKeyPKIndexMatchedMap() {
		return keyPKIndexMatchedMap;
	}



	
	
	
	

}
