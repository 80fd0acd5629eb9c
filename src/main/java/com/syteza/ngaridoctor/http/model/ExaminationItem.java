/*
 * Public fields pairing a check request with its patient and organ check item.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;

public class ExaminationItem {

    public CheckRequest checkRequest;

    public Patient patient;

    public OrganCheckItem organCheckItem;

}
