/*
 * Describes a BaseRequest for method queryHistoryAnswer, with its response read as
 * QueryHistoryAnswerResponse. The fields are sent in the order scheduleId, then formId.
 */
package com.syteza.ngaridoctor.patient.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"scheduleId", "formId"})
public class FollowQueryService_queryHistoryAnswer implements BaseRequest {
    public int scheduleId;
    public String formId;

    @Override
    public String getServiceId() {
        // The service is eh.abnormalPlanService even though the class name begins with
        // FollowQueryService. The class name does not pick the target.
        return "eh.abnormalPlanService";
    }

    @Override
    public String getMethod() {
        return "queryHistoryAnswer";
    }

    @Override
    public Type getResponseClass() {
        return QueryHistoryAnswerResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
