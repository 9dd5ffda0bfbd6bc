/*
 * A result holder fixed to String primary keys, built only through three factories. A miss carries
 * no list, a multiple result carries a list, and a plain result carries a list with its hit result
 * left null. All three pass String.class as the cache type and hand the entireLoaded flag on to
 * the parent.
 */
package com.jallavia.hollyhock.cache.structure;

import com.jallavia.hollyhock.cache.core.CacheResultHolder;
import com.jallavia.hollyhock.cache.core.ResultHolder;

import java.util.List;

/**
 * 该类里面的结果总只会是String
 * Visual Cache返回的结果
 * 	结果可能：有，没有，多个
 */
public class PrimaryKeyResultHolder extends CacheResultHolder<String> {

	private PrimaryKeyResultHolder(List<String> results,
			ResultHolder.HitResult hitResult, boolean entireLoaded) {
		this(results, String.class, hitResult, entireLoaded);
	}
	
	private PrimaryKeyResultHolder(List<String> results,Class<String> cacheType,ResultHolder.HitResult hitResult, boolean entireLoaded) {
		super(results, cacheType, hitResult, entireLoaded);
	}
	public static PrimaryKeyResultHolder defaultMissedResult(boolean entireLoaded) {
		// For a miss the results list is null, not empty.
		return new PrimaryKeyResultHolder(null, ResultHolder.HitResult.miss, entireLoaded);
	}
	
	public static PrimaryKeyResultHolder defaultMultipleResult(List<String> results, boolean entireLoaded) {
		return new PrimaryKeyResultHolder(results, ResultHolder.HitResult.multiple, entireLoaded);
	}
	
	public static PrimaryKeyResultHolder defaultResult(List<String> results, boolean entireLoaded) {
		return new PrimaryKeyResultHolder(results, null, entireLoaded);
	}

}
