/*
 * Holds one patient found for a doctor: the login account, the wxName value and the full Patient
 * record.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class DoctorFoundPatient implements Serializable {
    public String userName;//登录帐号
    public String wxName;
    public Patient patient;
}
