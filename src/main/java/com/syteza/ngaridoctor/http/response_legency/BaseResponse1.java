package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A server answer whose body is a list of rows, each row an array of values.
 */
public class BaseResponse1 implements Serializable {

    private static final long serialVersionUID = 3828195332269750559L;

    private int code;
    private ArrayList<Object[]> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<Object[]> getBody() {
        return body;
    }

    public void setBody(ArrayList<Object[]> body) {
        this.body = body;
    }
}
