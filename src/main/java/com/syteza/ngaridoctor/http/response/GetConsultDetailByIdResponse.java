/*
 * Gathers one Consult with its patient, the requesting patient, a newest consult id and a list of
 * Otherdoc documents.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.Consult;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class GetConsultDetailByIdResponse implements Serializable {
    public Patient patient;
    public Patient requestPatient;
    public Consult consult;
    public int newestConsultId;
    public ArrayList<Otherdoc> cdrOtherdocs;
}
