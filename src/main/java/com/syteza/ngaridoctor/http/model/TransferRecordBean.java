/*
 * Pairs a transfer record with its patient in public fields.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;

public class TransferRecordBean {
    public TransferRecord transferRecord;
    public Patient patient;
}
