/*
 * Keeps only the int status code and the String message of a reply, set and read unchecked through
 * getters and setters; there is no payload field, so no body is held.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * A server answer read for its code and message only.
 */
public class BaseResponseMsg implements Serializable {

    private static final long serialVersionUID = 3516397182725195726L;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
