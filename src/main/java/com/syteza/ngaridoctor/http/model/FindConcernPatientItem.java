/*
 * Public-field holder for one patient with business items; isOpen starts false and tag is
 * initialized, so neither starts unset.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

public class FindConcernPatientItem {

    public ArrayList<BussItem> busList;

    public Patient patientInfo;

    public boolean isOpen = false;

    public String tag = "";

    public ArrayList<Integer> otherDocIds;

}
