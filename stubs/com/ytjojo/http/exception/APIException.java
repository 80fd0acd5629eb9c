// Stand-in for com.ytjojo.http.exception.APIException of the ytjojo HTTP library (not served
// by any registry).
package com.ytjojo.http.exception;

/**
 * The server answered a call with a code other than 200; code and message are the server's.
 */
public class APIException extends RuntimeException {
    public int code;

    public APIException(int code, String message) {
        super(message);
        this.code = code;
    }
}
