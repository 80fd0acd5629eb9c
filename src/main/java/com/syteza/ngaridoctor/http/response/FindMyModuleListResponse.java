/*
 * Pairs one FollowModule with the list of FollowModulePlan entries under it, so each module
 * travels together with its plans.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowModule;
import eh.entity.mpi.FollowModulePlan;

import java.io.Serializable;
import java.util.ArrayList;

public class FindMyModuleListResponse implements Serializable {

    /**
     * 随访模版
     */
    public FollowModule followModule;

    /**
     * 相应随访模版下面的随访计划
     */
    public ArrayList<FollowModulePlan> followModulePlanList;



}
