/*
 * Holds the parameters for adding follow-up plans: doctor, type, label name, an all-flag, the
 * selected strings and the FollowPlan list.
 */
package com.syteza.ngaridoctor.patient.http.request;

import eh.entity.mpi.FollowPlan;

import java.io.Serializable;
import java.util.ArrayList;

public class AddFollowupRequest implements Serializable {

    public boolean allFlag;

    public String labelName;

    public int doctorId;

    public int type;

    public ArrayList<String> selectedList;

    public ArrayList<FollowPlan> followPlanList;
}
