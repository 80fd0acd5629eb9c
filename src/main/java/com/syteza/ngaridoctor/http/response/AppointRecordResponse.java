/*
 * Serializable appointment detail that bundles the record, its info and user, the accepting and
 * own doctor, the patient and the earlier summaries. It also carries three booleans that decide
 * which parts of the screen are shown.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointUser;
import com.syteza.ngaridoctor.http.model.RecordInfo;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointRecordResponse implements Serializable {
    public AppointRecord appointRecord;
    public RecordInfo recordInfo;
    public AppointUser appointUser;
    public Doctor acceptsDoctor;
    public Doctor doctor;
    /**
     * The server time is held as a String, and this class does no parsing.
     */
    public String serverTime;
    public Patient patinet;//患者
    public ArrayList<Otherdoc> illSummaryBeforeAppoint;//病情摘要
    public boolean displayIllSummaryBeforeAppoint;//判断是否显示历史摘要
    public boolean canShowPayButton;//判断是否显示支付按钮（是否需要支付）
    public boolean showClinicButton;//判断是否显示结束诊疗按钮
}
