/*
 * Checked exception whose public ErrorCode field lets DefaultSubscriber pass a shared error code
 * through onError.
 */
package com.cyrero.movebond.data.exception;

public class NotFoundTException extends Exception {

    /**
     * -1 means no code. Only the message-and-code constructor changes it, and DefaultSubscriber
     * does nothing while it stays -1.
     */
    public int ErrorCode = -1;
    public NotFoundTException() {
        super();
    }

    public NotFoundTException(String message) {
        super(message);
    }
    public NotFoundTException(String message,int ErrorCode) {
        super(message);
        this.ErrorCode = ErrorCode;
    }

    public NotFoundTException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotFoundTException(Throwable cause) {
        super(cause);
    }
}
