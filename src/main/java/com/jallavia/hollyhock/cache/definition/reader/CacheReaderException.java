/*
 * Exception for failures while reading cache definitions, built with a message and its cause.
 */
package com.jallavia.hollyhock.cache.definition.reader;

import com.jallavia.hollyhock.cache.common.CacheException;

public class CacheReaderException  extends CacheException{

	private static final long serialVersionUID = -1024135956330716469L;

	public CacheReaderException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	

}
