/*
 * Bundles what belongs to one MeetClinic record: the record itself, the patient, the requesting
 * doctor, invited doctors with a display type, phone targets, Otherdoc entries, result ids, and
 * status codes with their texts and flags. The STATUS_ constants give names to the codes 0, 1, 2,
 * 8 and 9, but the class itself never compares any field against them.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetClinicDetailResponse implements Serializable {

    public static final int STATUS_UNSOLVE = 0;
    public static final int STATUS_UNDERSOLVE = 1;
    public static final int STATUS_COMPLETE = 2;

    /**
     * The values jump from 2 to 8, so the codes do not form a contiguous range and cannot serve as
     * array indices.
     */
    public static final int STATUS_REJECT = 8;
    public static final int STATUS_CANCEL = 9;


    public MeetClinic meetClinic;
    public int status;
    public String inNames;
    public boolean team;
    public String statusText;
    public Patient patient;
    public int count;
    public int meetCenterStatus;
    public String meetCenterStatusText;
    public String refuseCause;
    public boolean cancelbutton;
    public boolean readOnly;
    public String cancelCause;
    public boolean meetCenter;
    public boolean meetCenterEnd;
    public ArrayList<InDoctor> inDoctors;
    public ArrayList<Integer> meetClinicResultIds;
    public Doctor requestDoctor;
    public ArrayList<TargetPhone> targetPhones;
    public ArrayList<Otherdoc> cdrOtherdocs;
    public int resultId;//消息ID 用于查看跨院会诊结果
    /**
     * meetStatus is a boxed Integer, unlike status, so it can be null when absent and must be
     * checked before unboxing.
     */
    public Integer meetStatus;


    /**
     * Each entry pairs the doctor to show with an optional team member, plus an int showType.
     */
    public static class InDoctor implements Serializable {

        /**
         * 显示的医生信息(普通医生或组长)
         */
        public Doctor doc;
        /**
         * 团队成员
         */
        public Doctor teamDoc;

        public int showType;
    }

    public static class TargetPhone implements Serializable {

        public String name;
        public String phone;
        public int busyFlag;
    }


}
