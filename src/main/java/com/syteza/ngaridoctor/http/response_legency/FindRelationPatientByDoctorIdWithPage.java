/*
 * Pairs an int status code with a List of Patient items, stored and returned by reference without
 * checks; body is null and code is 0 until their setters are called.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findRelationPatientByDoctorIdWithPage: one page of followed patients.
 */
public class FindRelationPatientByDoctorIdWithPage implements Serializable {

    private static final long serialVersionUID = 4150330311400959872L;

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
