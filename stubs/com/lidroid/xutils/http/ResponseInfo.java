/*
 * Stands in for the app's customised copy of xUtils 2's com.lidroid.xutils.http.ResponseInfo: the
 * answer to one request. Besides the upstream fields it carries code and msg (the "code" and "msg"
 * fields of a JSON answer; code is the HTTP status where the answer has none) and resonseEntry
 * (the answer read into the type given to HttpUtils.send).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public T result;
    public final boolean resultFormCache;
    public final int statusCode;
    public final String reasonPhrase;
    public final long contentLength;
    public final String contentType;

    public int code;
    public String msg;
    public Object resonseEntry;

    public ResponseInfo(int statusCode, String reasonPhrase, long contentLength, String contentType,
                        T result, boolean resultFormCache) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.result = result;
        this.resultFormCache = resultFormCache;
        this.code = statusCode;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
