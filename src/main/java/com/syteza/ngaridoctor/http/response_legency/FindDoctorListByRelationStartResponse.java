/*
 * Pairs an int status code with a List of Doctor items; the setter stores the list reference
 * unchanged, so the page holds whatever the caller passed, and body is null until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findDoctorListByRelationStart: one page of doctors that follow this doctor.
 */
public class FindDoctorListByRelationStartResponse implements Serializable {

    private static final long serialVersionUID = 672929136866818391L;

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
