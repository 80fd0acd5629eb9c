package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * Answer of a request for an SMS code: body is the code sent. The password screens do not compare
 * it with what the user types; the typed code goes to the server with the password change.
 */
public class SmsValidateResponse implements Serializable {

    private static final long serialVersionUID = 1752903415487097709L;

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
