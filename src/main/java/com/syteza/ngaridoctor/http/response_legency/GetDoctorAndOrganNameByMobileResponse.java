package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * A string answer to sending a validation code by mobile: body is the code sent (empty when none
 * was sent).
 */
public class GetDoctorAndOrganNameByMobileResponse implements Serializable {

    private static final long serialVersionUID = 4080267397924138178L;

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
