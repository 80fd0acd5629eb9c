/*
 * Serializable consult view: the consult, its requesting patient, a canAcceptConsult flag and the
 * newest consult id.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.Consult;
import eh.entity.mpi.Patient;

import java.io.Serializable;

public class ConsultInfo implements Serializable{
    public Consult consult;
    public Patient requestPatient;
    public boolean canAcceptConsult;
    public int newestConsultId;
}
