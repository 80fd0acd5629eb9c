/*
 * Pairs an int status code with a List of Doctor items; getBody returns the same list object
 * passed to setBody, so changes to it are shared, and it is null until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findRelationDoctorListStart: one page of followed doctors.
 */
public class FindRelationDoctorListStartResponse implements Serializable {

    private static final long serialVersionUID = 894179951652188785L;

    private int code;
    private List<Doctor> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Doctor> getBody() {
        return body;
    }

    public void setBody(List<Doctor> body) {
        this.body = body;
    }
}
