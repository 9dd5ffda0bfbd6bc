/*
 * Annotation for an eviction setting: a policy type defaulting to the sentinel
 * Constants.DEFAULT_EVICTION_POLICY_NULL_NAME, optional max and min values kept as strings, and a
 * day count.
 */
package com.jallavia.hollyhock.cache.annotation;

import com.jallavia.hollyhock.cache.common.Constants;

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
public @interface EvictionPolicy {
	
	String policyType() default Constants.DEFAULT_EVICTION_POLICY_NULL_NAME;
	
	String maxValue() default "";
	
	String minValue() default "";
	
	int dateRangeDays() default -1;
}
