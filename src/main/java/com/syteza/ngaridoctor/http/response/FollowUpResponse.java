/*
 * Collects follow-up data: a flag, a FollowSchedule list, the Patient, relation text,
 * doingPlanCount and planCount, and guardian flag, name, id card, home area and mobile strings.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

public class FollowUpResponse implements Serializable {
    public int flag;
    public List<FollowSchedule> followScheduleList;
    public Patient patient;
    public String relation;
    public int doingPlanCount;
    public int planCount;

    public String guardianFlag;
    public String guardianName;
    public String guardPatientIdcard;
    public String guardFullHomeArea;
    public String guardMobile;
}
