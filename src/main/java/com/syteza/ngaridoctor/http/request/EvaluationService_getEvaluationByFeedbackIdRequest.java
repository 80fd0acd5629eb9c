/*
 * Fetches a patient's evaluation detail by business id for the doctor side, and reads the reply
 * into GetEvaluationDetailByIdResponse from the response_legency package.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 获取患者评价数据
 */

@JsonPropertyOrder({"bussId"})
public class EvaluationService_getEvaluationByFeedbackIdRequest implements BaseRequest {

    /**
     * 会诊单号
     */
    public int bussId;


    @Override
    public String getServiceId() {
        return "ev.evaluationMasterService";
    }

    // Calls the doctor-facing detail lookup, keyed only by bussId.
    @Override
    public String getMethod() {
        return "getEvaluationDetailByIdForDoc";
    }

    @Override
    public Type getResponseClass() {
        return GetEvaluationDetailByIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
