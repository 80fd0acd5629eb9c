/*
 * A generic envelope holding an int code, a msg string and a body of type T.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class ResponseWraper<T> implements Serializable {
    public int code;
    public String msg;
    public T body;
}
