/*
 * Pairs an int status code with one ConsultSet payload, held by reference through plain getters
 * and setters; body is null and code is 0 until their setters are called.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.bus.ConsultSet;

import java.io.Serializable;

/**
 * Answer of consultSet.getById: the doctor's consult settings.
 */
public class ConsultSetGetByIdResponse implements Serializable {

    private static final long serialVersionUID = 1457343765751978156L;

    private int code;
    private ConsultSet body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ConsultSet getBody() {
        return body;
    }

    public void setBody(ConsultSet body) {
        this.body = body;
    }
}
