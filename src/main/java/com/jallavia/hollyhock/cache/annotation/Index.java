/*
 * Annotation for one index: an optional name, a columns string defaulting to the sentinel
 * Constants.DEFAULT_COLUMN_NULL_NAME, and a nested RangeColumn that uses its own defaults.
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
public @interface Index {
	
	String name() default "";
	
	String columns() default Constants.DEFAULT_COLUMN_NULL_NAME;
	
	RangeColumn rangeColumn() default @RangeColumn;
}
