/*
 * Carries the outcome of a cache query: the matching entities, a hit state (uninitialized, miss,
 * non, one or multiple) and any error raised while handling it. The static factories fix the state
 * directly, except defaultResult, which lets the constructor derive it from the list size and
 * whether the whole data set was loaded. Checked accessors turn miss, uninitialized and multiple
 * into exceptions. intersect narrows this holder in place against another for combined queries.
 */
package com.jallavia.hollyhock.cache.core;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.executor.CacheMissedException;
import com.jallavia.hollyhock.cache.executor.CacheTooManyRowsException;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.List;

/**
 * 缓存查询结果holder
 */
public class CacheResultHolder<CacheDTO> implements ResultHolder<CacheDTO> {
	
	private static Logger logger = LoggerFactory.getLogger(CacheResultHolder.class);

	protected HitResult hitResult;
	private List<CacheDTO> results;
	private Class<CacheDTO> cacheType;
	private Throwable error;
	/**
	 * When true, an empty result means the data does not exist (non) rather than not being cached
	 * (miss).
	 */
	private boolean isEntiredLoaded = false;
	
	
	
	public static <CacheDTO> CacheResultHolder<CacheDTO> defaultUninitialized(Class<CacheDTO> cacheType,boolean isEntiredLoaded) {
		return new CacheResultHolder<CacheDTO>(null, cacheType, HitResult.uninitialized, isEntiredLoaded);
	}
	
	public static <CacheDTO> CacheResultHolder<CacheDTO> defaultMissedResult(Class<CacheDTO> cacheType,boolean isEntiredLoaded) {
		return new CacheResultHolder<CacheDTO>(null, cacheType, HitResult.miss, isEntiredLoaded);
	}
	
	public static <CacheDTO> CacheResultHolder<CacheDTO> defaultNonResult(Class<CacheDTO> cacheType,boolean isEntiredLoaded) {
		return new CacheResultHolder<CacheDTO>(null, cacheType, HitResult.non, isEntiredLoaded);
	}
	
	public static <CacheDTO> CacheResultHolder<CacheDTO> defaultMultipleResult(Class<CacheDTO> cacheType,boolean isEntiredLoaded) {
		return new CacheResultHolder<CacheDTO>(null, cacheType, HitResult.multiple, isEntiredLoaded);
	}
	
	public static <CacheDTO> CacheResultHolder<CacheDTO> defaultResult(Class<CacheDTO> cacheType, List<CacheDTO> results,boolean isEntiredLoaded) {
		return new CacheResultHolder<CacheDTO>(results, cacheType, null, isEntiredLoaded);
	}
	
	/**
	 * A supplied hitResult wins. Otherwise null or empty results give non when entirely loaded and
	 * miss when not, one element gives one, and more give multiple; for example, [a, b] with
	 * isEntiredLoaded false yields multiple, and an empty list with true yields non.
	 */
	protected CacheResultHolder(List<CacheDTO> results, Class<CacheDTO> cacheType, HitResult hitResult,boolean isEntiredLoaded) {
		super(); 
		
		this.results = results;
		this.cacheType = cacheType;
		this.isEntiredLoaded = isEntiredLoaded;
		if(hitResult != null) {
			this.hitResult = hitResult;
		} else {
			if(results == null || results.isEmpty()) {
				if(isEntiredLoaded) {
					this.hitResult = HitResult.non;
				} else {
					this.hitResult = HitResult.miss;
				}
			} else if(results.size() == 1) {
				this.hitResult = HitResult.one;
			} else {
				this.hitResult = HitResult.multiple;
			}
		} 
		
		logger.debug("CacheResultHolder::::::::::::::::::::::::::::::::::::::" + this);
	}

	protected void checkMissed() throws CacheMissedException {
		// Uninitialized is treated as a miss, so neither state reaches the result accessors.
		if(this.hitResult == HitResult.miss || !isInitialized()) {
			throw new CacheMissedException();
		}
	}
	
	/**
	 * 获取当前结果
	 * 如果命中情况为miss或multiple，抛出异常；为non时返回null
	 */
	@Override
	public CacheDTO getAndCheckResult() throws CacheTooManyRowsException,CacheMissedException {
		checkMissed();
		if(this.hitResult == HitResult.multiple) {
			throw new CacheTooManyRowsException();
		}
		if(this.hitResult == HitResult.non) {
			return null;
		}
		// For a derived one state the list holds exactly one element.
		return this.results.get(0);	
	}
	
	
	
	/**
	 * 获取当前全部结果 不检查命中，当多条数据返回时，也不抛出异常
	 */
	@Override
	public List<CacheDTO> getResults() {
		return results;
	}

	@Override
	public List<CacheDTO> getAndCheckResultList() throws CacheMissedException {
		checkMissed();
		return this.results;
	}

	@Override
	public HitResult getHitResult() {
		return this.hitResult;
	}
	
	@Override
	public boolean isMissed() {
		return this.hitResult == HitResult.miss;
	}
	
	@Override
	public boolean isNon() {
		return this.hitResult == HitResult.non;
	}

	@Override
	public void setHitResult(HitResult hitResult) {
		this.hitResult = hitResult;
	}

	@Override
	public Class<CacheDTO> getCacheType() {
		return cacheType;
	}
	
	/**
	 * Clears the held list itself, so anyone holding the same list sees it emptied.
	 */
	public void setNonResult() {
		this.hitResult = HitResult.non;
		if(results != null) {
			results.clear();
		}
	}
	
	public void setMissedResult() {
		this.hitResult = HitResult.miss;
		if(results != null) {
			results.clear();
		}
	}

	/**
	 * The order of checks sets precedence: non on either side gives non, then miss on either side
	 * gives miss, then a null list gives miss. Otherwise this list keeps only elements also in the
	 * target, and the state is recomputed from what remains; for example, [a, b, c] and [b, d]
	 * leave [b] and one, and a miss intersected with a non gives non.
	 */
	@Override
	public void intersect(ResultHolder<CacheDTO> target) {
		if(target == null) {
			throw new CacheUncheckedException("the intersected cache result can not null");		
		}
		
		
		//类型不一致，抛出异常
		if(!this.getCacheType().equals(target.getCacheType())) {
			throw new CacheUncheckedException("the intersected cache type ["+ target.getCacheType() +"] is not consistent as [" + this.getCacheType()+"]");		
		}
		//当前结果为非 直接返回非集合
		if(isNon()) {
			return;
		} 
		//目标结果为非 当前结构设为非集合
		if(target.isNon()) {
			setNonResult();
			return;
		}
		
		
		//当前结果为miss 直接返回miss集合
		if(isMissed()) {
			return;
		} 
		//目标结果为miss 且当前结构不是非集合 设为miss集合
		if(target.isMissed() && !isNon()) {
			setMissedResult();
			return;
		}

		//无结果列表可求交集 设为miss集合
		if(this.getResults() == null || target.getResults() == null) {
			setMissedResult();
			return;
		}
		// retainAll relies on the entity's equals and mutates this holder's list in place.
		this.getResults().retainAll(target.getResults());
		if(this.getResults().size() == 0) {
			setNonResult();
		} else {
			setHitResult(this.getResults().size() == 1 ? HitResult.one : HitResult.multiple);
		}
	}

	@Override
	public void setHandleError(Throwable error) {
		this.error = error;
	}

	@Override
	public Throwable getHandleError() {
		return error;
	}

	@Override
	public String toString() {
		return "CacheResultHolder [hitResult=" + hitResult + ", results=" + results + ", cacheType=" + cacheType
				+ ", error=" + error + "]";
	}

	@Override
	public boolean isInitialized() {
		return hitResult != HitResult.uninitialized;
	}

	@Override
	public boolean isEntiredLoaded() {
		return isEntiredLoaded;
	}
	



}
