/*
 * Runtime exception that the serializers wrap their IOException, ClassNotFoundException or other
 * failures in. Each constructor forwards its message and cause unchanged to RuntimeException.
 */
package com.jallavia.hollyhock.common.exception;

/**
 * HollyhockUnchechedException
 *
 */
public class HollyhockUnchechedException extends RuntimeException {

    private static final long serialVersionUID = 2200550261609730410L;

    public HollyhockUnchechedException() {
        super();
    }

    public HollyhockUnchechedException(String msg) {
        super(msg);
    }

    public HollyhockUnchechedException(Throwable cause) {
        super(cause);
    }

    public HollyhockUnchechedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
