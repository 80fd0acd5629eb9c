/*
 * Drug list search on eh.drugList, method findDrugListsByNameOrCodePageStaitc, answered with a
 * MedicationListResponse. It sends organId, medicationType, key and start in that order.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MedicationListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Description :通用药列表搜索
 */

@JsonPropertyOrder(value = {"organId", "medicationType", "key", "start"})
public class SearchMedicationByName implements BaseRequest {
    // organId is a String here, while the doctor searches send it as an int.
    public String organId;
    public int medicationType;
    public String key;
    public int start;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return MedicationListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findDrugListsByNameOrCodePageStaitc";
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
