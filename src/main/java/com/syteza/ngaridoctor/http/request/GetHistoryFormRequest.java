/*
 * Carries filters and paging for findHistoryAssessList on eh.healthAssessService and expects a
 * list of GetHistoryList entries.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * history list
 */
@JsonPropertyOrder({"appId", "doctId", "userId", "assessType", "writeType", "mDate", "start", "limit"})
public class GetHistoryFormRequest implements BaseRequest {
    public int appId;    //当前应用（医生端，患者端）来源 0 医生端，1 患者端
    public int doctId;
    public String assessType;
    public String userId;
    public String writeType;
    // Whether this Date is written as a number or a string depends on the ObjectMapper settings
    // used to serialize the request.
    public Date mDate;
    public int start;
    // Unlike GetAssessListByType, limit has no default and is 0 unless set.
    public int limit;

    @Override
    public Type getResponseClass() {
        return new TypeReference<ArrayList<GetHistoryList>>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "findHistoryAssessList";
    }

    @Override
    public String getServiceId() {
        return "eh.healthAssessService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
