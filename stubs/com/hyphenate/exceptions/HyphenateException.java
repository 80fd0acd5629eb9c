// Stand-in for the Easemob IM SDK (com.hyphenate): checked exception of the synchronous IM calls.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private int errorCode;

    public HyphenateException(String message) {
        super(message);
    }

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
