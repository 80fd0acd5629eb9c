/*
 * Serializable list whose elements pair a patient with a doctor and a boxed, nullable Integer urt.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class CallDoctorsResponse extends ArrayList<CallDoctorsResponse.Param> implements Serializable {
    public static class Param {
        public Patient patient;
        public Doctor doctor;
        public Integer urt;
    }
}
