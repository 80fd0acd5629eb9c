// Stand-in for com.ytjojo.http.exception.AuthException of the ytjojo HTTP library (not served
// by any registry).
package com.ytjojo.http.exception;

/**
 * A login could not be made or is no longer valid.
 */
public class AuthException extends RuntimeException {
    public int code;

    public AuthException(String message) {
        this(-1, message);
    }

    public AuthException(int code, String message) {
        super(message);
        this.code = code;
    }
}
