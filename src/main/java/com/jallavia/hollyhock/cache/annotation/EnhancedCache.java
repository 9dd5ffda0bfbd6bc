/*
 * Runtime-visible type annotation bundling a cache's settings: a name plus nested PrimaryKey,
 * Index, EvictionPolicy and DataLoader annotations that fall back to their own defaults.
 */
package com.jallavia.hollyhock.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE) //在什么目标上使用注解
@Retention(RetentionPolicy.RUNTIME) //注解作用时间
@Documented
@Inherited
public @interface EnhancedCache {

	String name() default ""; //缓存cache的名称
	
	PrimaryKey primaryKey() default @PrimaryKey;
	
	/**
	 * The default is one Index with all-default members, not an empty array.
	 */
	Index[] indexs() default {@Index};
	
	EvictionPolicy evictionPolicy() default @EvictionPolicy;
	
	DataLoader dataLoader() default @DataLoader;
}
