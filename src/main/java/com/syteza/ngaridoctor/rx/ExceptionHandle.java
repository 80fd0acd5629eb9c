package com.syteza.ngaridoctor.rx;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ytjojo.http.exception.APIException;
import com.ytjojo.http.exception.AuthException;
import com.ytjojo.http.exception.JsonException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * Turns any error of a server call into a {@link ResponeThrowable} that carries a code and a
 * message the screens can show: the server's own code and message for an {@link APIException},
 * the HTTP status for an HTTP error, and the codes of {@link ERROR} for the rest. The original
 * error stays the cause.
 */
public class ExceptionHandle {

    /**
     * Codes of errors that did not come from the server's answer.
     */
    public static class ERROR {
        /** Unknown error. */
        public static final int UNKNOWN = 1000;
        /** The answer could not be parsed. */
        public static final int PARSE_ERROR = 1001;
        /** The server could not be reached. */
        public static final int NETWORK_ERROR = 1002;
        /** The request timed out. */
        public static final int TIMEOUT_ERROR = 1003;
        /** The login is no longer valid. */
        public static final int AUTH_ERROR = 1004;
    }

    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        }
        if (e instanceof APIException) {
            APIException apiException = (APIException) e;
            return new ResponeThrowable(e, apiException.code, apiException.getMessage());
        }
        if (e instanceof AuthException) {
            return new ResponeThrowable(e, ((AuthException) e).code, e.getMessage());
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            return new ResponeThrowable(e, httpException.code(), "网络错误");
        }
        if (e instanceof JsonException || e instanceof JsonProcessingException || e instanceof JSONException) {
            return new ResponeThrowable(e, ERROR.PARSE_ERROR, "服务器数据解析异常");
        }
        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            return new ResponeThrowable(e, ERROR.TIMEOUT_ERROR, "网络连接超时,请检查网络");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ResponeThrowable(e, ERROR.NETWORK_ERROR, "网络异常,请检查网络");
        }
        return new ResponeThrowable(e, ERROR.UNKNOWN, e.getMessage());
    }

    /**
     * An error of a server call with its code; getMessage() gives the text to show.
     */
    public static class ResponeThrowable extends Exception {
        public int code;

        public ResponeThrowable(Throwable cause, int code) {
            this(cause, code, cause == null ? null : cause.getMessage());
        }

        public ResponeThrowable(Throwable cause, int code, String message) {
            super(message, cause);
            this.code = code;
        }
    }
}
