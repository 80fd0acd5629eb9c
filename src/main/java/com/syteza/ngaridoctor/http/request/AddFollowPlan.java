/*
 * Sends a list of FollowPlan objects and a list of mpiid strings to addFollowPlan on
 * eh.followAddService, with no response type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.mpi.FollowPlan;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fixes the JSON key order so that plans comes first and mpiids second.
 */
@JsonPropertyOrder(value =
        {"plans", "mpiids"})
public class AddFollowPlan implements BaseRequest {

	public ArrayList<FollowPlan> plans;
	public ArrayList<String> mpiids;

	@Override
	public Type getResponseClass() {
		return null;
	}
	
	@Override
	public String getMethod() {
		return "addFollowPlan";
	}

	@Override
	public String getServiceId() {
		return "eh.followAddService";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
