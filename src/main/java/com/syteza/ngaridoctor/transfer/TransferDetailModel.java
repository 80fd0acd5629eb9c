/*
 * Serializable holder for what a transfer detail screen shows: the transfer record, the doctors
 * involved, patients, appointment records, other documents and any inpatient appointment, plus
 * flags that decide which buttons appear. It has no behaviour; every field is public and is filled
 * by whoever builds it.
 */
package com.syteza.ngaridoctor.transfer;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointInhosp;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

/**
 * 转诊详情数据模型
 */
public class TransferDetailModel implements Serializable {
    public Transfer transfer;//转诊单数据

    public Doctor doctor;

    public Doctor exeDoctor;//执行医生
    public Doctor receiveDoctor;//接收医生
    public Doctor requestDoctor;//请求医生

    public List<AppointRecord> appointRecords;
    public Patient patient;

    public Patient reqPatient;

    public List<Otherdoc> cdrOtherdocs;

    public AppointInhosp appointInhosp;//住院
    /**
     * 门诊按钮显示
     */
    public boolean showClinicButton;

    /**
     * 取消住院按钮显示
     */
    public boolean canCancelInhosp;

    public boolean canTurnBack;

    public Doctor targetDoctor;//目标医生信息
}
