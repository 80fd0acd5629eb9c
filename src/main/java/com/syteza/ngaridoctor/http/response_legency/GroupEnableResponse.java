package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * Answer of the group chat check: body is "false" when the group is closed.
 */
public class GroupEnableResponse implements Serializable {

    private static final long serialVersionUID = 4217645937124231374L;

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
