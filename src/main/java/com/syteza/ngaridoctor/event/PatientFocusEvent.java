/*
 * Holds one Patient by reference in a public field set by the constructor.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class PatientFocusEvent implements Serializable {
    public Patient mPatient;

    public PatientFocusEvent(Patient mPatient) {
        this.mPatient=mPatient;
    }
}
