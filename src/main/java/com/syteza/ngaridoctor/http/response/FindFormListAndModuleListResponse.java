/*
 * Bundles follow-up chat counters and rank text with a FindMyFormList summary, a list of ModelMap
 * modules, their total count and a level value.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.ModelMap;

import java.io.Serializable;
import java.util.ArrayList;

public class FindFormListAndModuleListResponse implements Serializable {

    public int followChatPatientSum;

    public int followChatSum;

    public int followChatThisMonSum;

    public String followChatRankText;

    public FindMyFormList myFormList;

    public ArrayList<ModelMap> myModuleList;

    public int moduleTotalNum;

    public int level;
}
