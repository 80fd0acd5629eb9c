/*
 * Carries a reply as an int status code and a String payload through getters and setters that
 * store values unchecked; an unset code reads as 0 and an unset body as null.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * A server answer whose body is a plain string.
 */
public class BaseResponseBody implements Serializable {

    private static final long serialVersionUID = 311680773560760283L;

    private int code;
    private String body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
