/*
 * Returns the concerned patients in a code and body envelope. The body splits the patients into
 * two lists, scancode and other. The outer fields are private and use getters and setters, while
 * the body's lists are public fields.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开处方
 */
public class FindAllConcernedPatientResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    private int code;
    /**
     * Stays null until setBody is called or the reply fills it, so getBody can return null.
     */
    private FindAllConcernedPatientBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public FindAllConcernedPatientBody getBody() {
        return body;
    }

    public void setBody(FindAllConcernedPatientBody body) {
        this.body = body;
    }

    /**
     * Holds the two patient groups; either list is null when its key is missing, and a patient's
     * placement in one list or the other comes from the reply.
     */
    public static class FindAllConcernedPatientBody implements Serializable {

        private static final long serialVersionUID = -5096379031503666672L;
        public ArrayList<Patient> scancode;
        public ArrayList<Patient> other;
    }
}
