/*
 * Checked exception for this library, whose four constructors hand any message and cause straight
 * to Exception without adding anything.
 */
package com.jallavia.hollyhock.common;

public class HollyhockException extends Exception {

    private static final long serialVersionUID = -6887829910610830135L;

    public HollyhockException() {
        super();
    }

    public HollyhockException(String message) {
        super(message);
    }

    public HollyhockException(String message, Throwable cause) {
        super(message, cause);
    }

    public HollyhockException(Throwable cause) {
        super(cause);
    }
}
