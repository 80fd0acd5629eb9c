/*
 * Pairs a lab record's detail bean with its patient in public fields.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;

public class ExaminationTestItem {

    public CheckTestDetialBean labRecordInfo;

    public Patient patient;

}
