package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * A server answer whose body is any JSON value (read as lists and maps).
 */
public class BaseResponse1 implements Serializable {

    private static final long serialVersionUID = 3828195332269750559L;

    private int code;
    private Object body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
