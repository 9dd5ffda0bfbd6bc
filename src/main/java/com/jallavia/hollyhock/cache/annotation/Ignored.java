/*
 * Runtime-visible marker annotation for fields with no members, so its presence alone is what
 * reflection can read.
 */
package com.jallavia.hollyhock.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD) 
@Retention(RetentionPolicy.RUNTIME) 
@Documented
@Inherited 
public @interface Ignored {
	
}
