/*
 * Submits an evaluation for a business record: the business type, the record id, and a list of
 * EvaDetail entries, each holding a title type and its text.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The top-level order puts the details list last, after the two scalar fields.
 */
@JsonPropertyOrder({"bussType", "meetClinicId", "details"})
public class EvaluateByBussTypeRequest implements BaseRequest {
    /**
     * 咨询类型(1:服务包会诊 2:按次付费的专家咨询 3:转诊)
     */
    public int bussType;
    /**
     * 会诊单号,患者Id
     */
    public int meetClinicId;
    /**
     * 评分时前端传进来的数据
     */
    public ArrayList<EvaDetail> details;

    // The nested entries carry their own property order, so each entry in the details array is
    // written as evaluateTitleType followed by evaluateContent.
    @JsonPropertyOrder({"evaluateTitleType", "evaluateContent"})
    public static class EvaDetail {
        public int evaluateTitleType;
        public String evaluateContent;
    }

    @Override
    public String getServiceId() {
        return "mc.evaluateService";
    }

    @Override
    public String getMethod() {
        return "evaluateByBussType";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
