/*
 * Describes a BaseRequest for method findSchedulesFromReportSuccess of service
 * eh.followQueryService, whose response is read as FollowQueryServiceFindByMpiIdResponse. getUrl
 * returns null.
 */
package com.syteza.ngaridoctor.patient.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Fixes the serialized field order as planId, teamflag, doctorId, page, limit, which differs from
 * the declaration order below.
 */
@JsonPropertyOrder({"planId", "teamflag", "doctorId", "page", "limit"})
public class FollowQueryService_findSchedulesFromReportSuccess implements BaseRequest {
    public int doctorId;
    public String planId;
    public boolean teamflag;
    public int page;
    public int limit;

    @Override
    public String getServiceId() {
        return "eh.followQueryService";
    }

    @Override
    public String getMethod() {
        return "findSchedulesFromReportSuccess";
    }

    @Override
    public Type getResponseClass() {
        return FollowQueryServiceFindByMpiIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
