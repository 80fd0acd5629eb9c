/*
 * Serializable bundle for an appointment call: the record, patient and doctor, plus the other side
 * of the call, the requesting doctor, queue state, the current status and the source order number.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.CloudClinicSet;
import eh.entity.mpi.Patient;

import java.io.Serializable;

public class AppointRecordActualDoctorResponse implements Serializable {
    public AppointRecord appointrecord;
    public Patient patient;
    public Doctor doctor;
    /**
     * Unlike the other boxed fields, this one starts at 0 instead of null.
     */
    public Integer queueId = 0;
    public Integer oppUrtId; //可通话ID
    public Doctor oppDoctor; //通话对象
    public Doctor requestDoctor;
    public boolean isQueue;
    public int currentStatus; //当前状态
    public CloudClinicSet oppDocSet; //通话对象设置
    public Integer orderNum; //排班，号源序号
}
