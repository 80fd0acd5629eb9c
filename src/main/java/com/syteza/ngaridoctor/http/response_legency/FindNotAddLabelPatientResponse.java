/*
 * Pairs an int status code with a List of Patient items, kept by reference through plain getters
 * and setters; body is null until set and code reads 0 until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findNotAddLabelPatient: one page of patients without a label.
 */
public class FindNotAddLabelPatientResponse implements Serializable {

    private static final long serialVersionUID = 3065669109000031247L;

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
