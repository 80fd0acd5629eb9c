/*
 * Pages through a doctor's valid evaluations, narrowed by organization, label, business type and
 * user, starting at startItem, and reads the reply into Evaluation_FindValidEvaByDoctorIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response_legency.Evaluation_FindValidEvaByDoctorIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * The uppercase COUNT entry matches the field name exactly, so that property is written as COUNT.
 */
@JsonPropertyOrder({"organId", "doctorId", "label", "busType", "userId", "startItem", "COUNT"})
public class EvaluationService_queryValidEvaluationByDoctorIdReuqest implements BaseRequest {
    public int organId;

    public int doctorId;

    // 标签分类，查询分类下所有
    public String label;

    public String busType;
    public int userId;

    /**
     * 开始条目，从0开始
     */
    public int startItem;
    // It has no default, so a COUNT that is never set is sent as 0.
    public int COUNT;

    @Override
    public String getServiceId() {
        return "ev.evaluationCollectService";
    }

    // Calls the V2 variant of the query.
    @Override
    public String getMethod() {
        return "queryValidEvaluationByDoctorIdV2";
    }

    @Override
    public Type getResponseClass() {
        return Evaluation_FindValidEvaByDoctorIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
