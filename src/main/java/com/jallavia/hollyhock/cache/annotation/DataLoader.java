/*
 * Annotation naming a loader interface as a string; when unset it holds the sentinel
 * Constants.DEFAULT_DATALOADER_NULL_INTERFACE, and EnhancedCache embeds it with that default.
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
public @interface DataLoader {

	String loaderInterface() default Constants.DEFAULT_DATALOADER_NULL_INTERFACE;
}
