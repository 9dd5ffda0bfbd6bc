/*
 * Annotation describing one match rule as strings: a parameter name, an optional column, an
 * operation that defaults to Parameter.EQUAL_TO, and a required value. CacheGet and CacheRemove
 * take arrays of it.
 */
package com.jallavia.hollyhock.cache.annotation;

import com.jallavia.hollyhock.cache.parameter.Parameter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE) 
@Retention(RetentionPolicy.RUNTIME) 
@Documented
@Inherited 
public @interface Condition {

	/**
	 * 参与操作的参数名
	 */
	String parameterName();
	
	/**
	 * 参与比较的字段名
	 */
	String column() default "";
	
	/**
	 * 具体使用的比较操作
	 */
	String operation() default Parameter.EQUAL_TO;
	
	/**
	 * 具体的值
	 */
	String value();
}
