/*
 * Carries a reply as an int status code and a primitive boolean payload; neither field can be
 * null, so an unset body reads as false and an unset code as 0.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * A server answer whose body is true or false.
 */
public class BaseResponseBoolean implements Serializable {

    private static final long serialVersionUID = 1602030826468921328L;

    private int code;
    private boolean body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean getBody() {
        return body;
    }

    public void setBody(boolean body) {
        this.body = body;
    }
}
