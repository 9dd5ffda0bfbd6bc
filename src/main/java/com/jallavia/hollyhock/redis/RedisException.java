/*
 * An unchecked Redis failure: it extends RuntimeException, so callers need no throws clause, and
 * each constructor passes its arguments straight to the superclass.
 */
package com.jallavia.hollyhock.redis;

public class RedisException extends RuntimeException {

    private static final long serialVersionUID = 2720263213462385764L;

    public RedisException() {
        super();
    }

    public RedisException(String message) {
        super(message);
    }

    public RedisException(Throwable cause) {
        super(cause);
    }

    public RedisException(String message, Throwable cause) {
        super(message, cause);
    }
}
