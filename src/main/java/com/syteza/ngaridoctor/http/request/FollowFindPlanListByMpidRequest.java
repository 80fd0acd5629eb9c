/*
 * Plan-list lookup by mpiId through "findPlanListByMpiId" on "eh.followQueryService", sending
 * mpiId, doctorid, index and num, with FollowFindPlanListByMpidResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"mpiId", "doctorid", "index", "num"})
public class FollowFindPlanListByMpidRequest implements BaseRequest {
    public String mpiId;
    public int doctorid;
    // index and num are ints with no presets, so both are 0 until set.
    public int index;
    public int num;

    @Override
    public Type getResponseClass() {
        return FollowFindPlanListByMpidResponse.class;
    }

    @Override
    public String getMethod() {
        return "findPlanListByMpiId";
    }

    @Override
    public String getServiceId() {
        return "eh.followQueryService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
