// Stand-in for com.ytjojo.http.exception.JsonException of the ytjojo HTTP library (not served
// by any registry).
package com.ytjojo.http.exception;

/**
 * An answer could not be read.
 */
public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }
}
