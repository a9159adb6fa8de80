package com.cyrero.movebond.data.exception;

/**
 * There is no network connection.
 */
public class NetworkConnectionException extends Exception {

    public NetworkConnectionException() {
        super();
    }
}
