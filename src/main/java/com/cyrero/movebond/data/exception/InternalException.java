package com.cyrero.movebond.data.exception;

/**
 * Something was thrown while a request was made or its reply was read.
 */
public class InternalException extends Exception {

    public InternalException(Throwable cause) {
        super(cause);
    }
}
