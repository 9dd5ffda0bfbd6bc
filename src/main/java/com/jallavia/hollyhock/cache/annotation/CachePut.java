/*
 * Runtime-visible method annotation holding a cache name, a required value type, a type-checking
 * flag that stays on unless set to false, a value string and owner identifiers.
 */
package com.jallavia.hollyhock.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD) //在什么目标上使用注解
@Retention(RetentionPolicy.RUNTIME) //注解作用时间
@Documented
@Inherited
public @interface CachePut {
	
	String cacheName() default "";
	
	Class<?> cacheType();
	
	boolean typeChecking() default true;

	String value() default "";
	
	String productLine() default ""; //缓存所属产品线

	String applicationGroup() default "";
	
	String application() default "";
}
