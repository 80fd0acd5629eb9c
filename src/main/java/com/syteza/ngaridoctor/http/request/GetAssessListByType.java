/*
 * Holds the filters and paging window for findAssessList on eh.healthAssessService, written by
 * Jackson in the annotation's order, and expects a list of FollowupFormBody.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.FollowupFormBody;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 根据类型获取随访问卷列表请求模型，目前包括评估问卷
 */

@JsonPropertyOrder({"appId", "assessType", "organId", "departmentId", "start", "limit"})
public class GetAssessListByType implements BaseRequest {
    public String appId = "0";    //当前应用（医生端，患者端）来源 0 医生端，1 患者端
    public String assessType;
    public int organId;
    public int departmentId;
    public int start;
    // With the default start of 0, an untouched request asks from the first row with a limit of
    // 10.
    public int limit = 10;

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass keeps the full generic type
        // ArrayList<FollowupFormBody>, which erasure would drop from a plain class literal.
        return new TypeReference<ArrayList<FollowupFormBody>>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "findAssessList";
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
