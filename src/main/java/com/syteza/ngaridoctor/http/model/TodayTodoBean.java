/*
 * Holds one item of today's list: a queue id and order number, the clinic set, appointment record
 * and patient, whether it is queued, and two int status fields.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.CloudClinicSet;
import eh.entity.mpi.Patient;

import java.io.Serializable;

public class TodayTodoBean implements Serializable {
    public int queueId;
    public int orderNum;
    public CloudClinicSet clinicSet;
    public AppointRecord appointRecord;
    public boolean isQueue;
    public Patient patient;
    public int currentStatus;
    public int pinnerTextType;
}
