/*
 * Exception for cache CRUD failures; two extra constructors put the index name in front of the
 * message and keep the IndexDefinition.
 */
package com.jallavia.hollyhock.cache.processor;

import com.jallavia.hollyhock.cache.common.CacheException;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;

public class CrudException extends CacheException {

    /**
     * Package-private and set only by the IndexDefinition constructors; null for all others.
     */
    IndexDefinition indexDefinition;

    private static final long serialVersionUID = 1695744091909502503L;

    public CrudException() {
        super();
    }

    public CrudException(String msg) {
        super(msg);
    }

    public CrudException(Throwable cause) {
        super(cause);
    }

    public CrudException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CrudException(CacheInstance<?> cache, String msg) {
        super(cache, msg);
    }

    public CrudException(CacheInstance<?> cache, String msg, Throwable cause) {
        super(cache, msg, cause);
    }

    public CrudException(IndexDefinition indexDefinition, String msg) {
    	// The prefix is built inside the this(...) call, which must come first; a null definition
    	// adds an empty prefix.
    	this(CrudException.getIndexDefinitionSimpleDescription(indexDefinition) + msg);
    	this.indexDefinition = indexDefinition;
    }

    public CrudException(IndexDefinition indexDefinition, String msg, Throwable cause) {
    	this(CrudException.getIndexDefinitionSimpleDescription(indexDefinition) + msg, cause);
    	this.indexDefinition = indexDefinition;
    }

    /**
     * Example: an index named orders and message "x" give " cache index【orders】error:x".
     */
    public static String getIndexDefinitionSimpleDescription(IndexDefinition indexDefinition){
    	if(indexDefinition == null) return "";
		String name = indexDefinition.getName();

    	return " cache index【" + name + "】error:";
    }
}
