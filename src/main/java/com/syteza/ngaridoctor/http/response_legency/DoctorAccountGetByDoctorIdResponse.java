/*
 * Pairs an int status code with one DoctorAccount payload, stored and returned by reference
 * through plain getters and setters; body stays null and code stays 0 until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.DoctorAccount;

import java.io.Serializable;

/**
 * Answer of doctorAccount.getByDoctorId: the doctor's account.
 */
public class DoctorAccountGetByDoctorIdResponse implements Serializable {

    private static final long serialVersionUID = 493059359044059548L;

    private int code;
    private DoctorAccount body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DoctorAccount getBody() {
        return body;
    }

    public void setBody(DoctorAccount body) {
        this.body = body;
    }
}
