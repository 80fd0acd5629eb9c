/*
 * Although named as a response, it implements BaseRequest: it calls "findByPlanIdAndLimit" on
 * "eh.followQueryService" with planId, doctorid, index and num, and reads a
 * FollowQueryServiceFindByMpiIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * The lowercase "doctorid" matches the field name, so the JSON key is doctorid rather than
 * doctorId.
 */
@JsonPropertyOrder({"planId", "doctorid", "index", "num"})
public class FollowFindByMpidResponse implements BaseRequest {
    public String planId;
    public int doctorid;
    public int index;
    public int num;

    @Override
    public Type getResponseClass() {
        return FollowQueryServiceFindByMpiIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "findByPlanIdAndLimit";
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
