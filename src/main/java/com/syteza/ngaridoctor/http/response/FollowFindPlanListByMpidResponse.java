/*
 * Returns a FollowPlan list together with a canCreateNew flag.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowPlan;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowFindPlanListByMpidResponse implements Serializable {

    public ArrayList<FollowPlan> followPlanList;
    public boolean canCreateNew;

}
