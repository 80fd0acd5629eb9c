/*
 * Pairs an int status code with a single Doctor payload, stored and returned by reference through
 * plain getters and setters; body is null and code is 0 until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;

/**
 * Answer of doctor.getByDoctorId: the doctor.
 */
public class GetByDoctorIdResponse implements Serializable {

    private static final long serialVersionUID = 1286134334286812935L;

    private int code;
    private Doctor body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Doctor getBody() {
        return body;
    }

    public void setBody(Doctor body) {
        this.body = body;
    }
}
