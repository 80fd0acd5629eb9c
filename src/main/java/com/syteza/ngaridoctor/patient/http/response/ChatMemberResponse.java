/*
 * Groups chat participants into four lists. Doctors and nurses are both Doctor entities, and
 * patients and members are both Patient entities.
 */
package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMemberResponse implements Serializable {
    public ArrayList<Doctor> doctor;
    public ArrayList<Patient> patient;
    public ArrayList<Doctor> nurse;
    public ArrayList<Patient> member;
}
