/*
 * Generic envelope that pairs a status flag, a numeric code and a message with a typed result.
 */
package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

public class ResultWrapper<T> implements Serializable {
    public boolean status;
    public int code;
    public String message;
    public T result;
}
