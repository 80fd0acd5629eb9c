package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * Holds the code, a message and a body that is a single int count rather than a nested object.
 */
public class GetNewNewsResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    public int code;
    public int body;
    public String msg;
}
