/*
 * Returns a patient together with a health card as a code and a Param1 body. The outer fields are
 * private with getters and setters, and the body's two fields are public.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;

import java.io.Serializable;

public class GetOrUpdatePatientToSignResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;
    private Param1 body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Param1 getBody() {
        return body;
    }

    public void setBody(Param1 body) {
        this.body = body;
    }

    /**
     * Pairs the HealthCard with its Patient; either one is null when the reply omits it.
     */
    public static class Param1 implements Serializable {
        private static final long serialVersionUID = -5096379031503666672L;
        public HealthCard healthCard;
        public Patient patient;
    }
}
