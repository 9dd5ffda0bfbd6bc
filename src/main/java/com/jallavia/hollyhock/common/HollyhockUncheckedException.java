/*
 * Runtime counterpart of HollyhockException. Its constructors pass any message and cause unchanged
 * to RuntimeException, so callers need neither declare nor catch it.
 */
package com.jallavia.hollyhock.common;

public class HollyhockUncheckedException extends RuntimeException {

    private static final long serialVersionUID = -7153585615111451193L;

    public HollyhockUncheckedException() {
        super();
    }

    public HollyhockUncheckedException(String message) {
        super(message);
    }

    public HollyhockUncheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public HollyhockUncheckedException(Throwable cause) {
        super(cause);
    }

}
