/*
 * Stands in for xUtils 2's com.lidroid.xutils.exception.HttpException: a failed HTTP exchange,
 * with the HTTP status (or 0 when no answer came) as its exception code.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException() {
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status of the answer, or 0 when the request failed before any answer. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
