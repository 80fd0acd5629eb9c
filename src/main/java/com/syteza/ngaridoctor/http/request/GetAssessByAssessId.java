/*
 * Requests getAssessConclusionInfoByAssessId from eh.healthAssessService for a single formId,
 * expecting a FollowupFormBodyResponse, and gives no URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FollowupFormBodyResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 根据id获取随访问卷回复内容请求模型，目前包括评估问卷
 */

@JsonPropertyOrder("formId")
public class GetAssessByAssessId implements BaseRequest {
    /**
     * The only serialized field; it stays null unless the caller sets it before the request is
     * sent.
     */
    public String formId;

    @Override
    public Type getResponseClass() {
        return FollowupFormBodyResponse.class;
    }

    @Override
    public String getMethod() {
        return "getAssessConclusionInfoByAssessId";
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
