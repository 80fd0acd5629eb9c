/*
 * Pairs a Consult with its Patient for serialization. Because patient is also public, the
 * accessors and direct field writes reach the same reference.
 */
package eh.entity.bus;

import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * 咨询单 with its patient.
 */
public class ConsultModel implements Serializable {

    private static final long serialVersionUID = 2302066562293136306L;

    private Consult consult;
    public Patient patient;

    public Consult getConsult() {
        return consult;
    }

    public void setConsult(Consult consult) {
        this.consult = consult;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }
}
