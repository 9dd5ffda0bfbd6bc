/*
 * Unchecked exception for CRUD processor failures; because it extends RuntimeException callers
 * need not declare it, and each constructor only forwards message and cause.
 */
package com.jallavia.hollyhock.redis.processor;

public class CrudProcessorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CrudProcessorException() {
    }
    
    public CrudProcessorException(String msg) {
        super(msg);
    }

    public CrudProcessorException(Throwable cause) {
        super(cause);
    }

    public CrudProcessorException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
