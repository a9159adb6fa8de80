/*
 * Checked exception that can carry an int error code and an int sid along with its message.
 */
package com.cyrero.movebond.data.exception;

public class BleSendFailException extends Exception {
    private int mErrorCode;
    private int mSid;

    public BleSendFailException() {
        super();
    }
    /**
     * Only this constructor sets both values. The others leave mErrorCode and mSid at 0, so a 0
     * code cannot be told apart from an unset one.
     */
    public BleSendFailException(int ErrorCode,int sid,String message) {
        super(message);
        mErrorCode=ErrorCode;
        mSid=sid;
    }

    public BleSendFailException(String message) {
        super(message);
    }

    public BleSendFailException(String message, Throwable cause) {
        super(message, cause);
    }

    public BleSendFailException(Throwable cause) {
        super(cause);
    }


    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public int getmSid() {
        return mSid;
    }

    public void setmSid(int mSid) {
        this.mSid = mSid;
    }
}
