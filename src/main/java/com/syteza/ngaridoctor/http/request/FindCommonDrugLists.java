/*
 * Sends doctorId, organId and medicationType to eh.drugList's findCommonDrugLists and reads the
 * reply as MedicationListResponse, the same type FindAllInDrugClassByOrgan uses.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MedicationListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 查询科室常用药品
 */
@JsonPropertyOrder({"doctorId","organId","medicationType"})
public class FindCommonDrugLists implements BaseRequest{
    public String doctorId;//科室id
    // Unlike the int organId of the other drug requests, this one is a String, so callers must
    // pass it as text.
    public String organId;//机构id
    public int medicationType;//药品类型

    @Override
    public Type getResponseClass() {
        return MedicationListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findCommonDrugLists";
    }

    @Override
    public String getServiceId() {
        return "eh.drugList";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
