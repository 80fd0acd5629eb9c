/*
 * Pairs an int status code with a List of Patient items; the setter stores the given reference as
 * is and the getter returns it, so body is null until set and may be empty.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findSignPatientByDoctorIdWithPage: one page of signed patients.
 */
public class FindSignPatientByDoctorIdWithPageResponse implements Serializable {

    private static final long serialVersionUID = 2572111937243735692L;

    private int code;
    private List<Patient> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Patient> getBody() {
        return body;
    }

    public void setBody(List<Patient> body) {
        this.body = body;
    }
}
