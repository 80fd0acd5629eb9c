/*
 * Request that asks the eh.drugList service's findAllInDrugClassByOrgan method for drugs of one
 * medication type at one hospital, filtered by a keyword and starting at an offset. The reply is
 * read as MedicationListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MedicationListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 根据医院编码在某一类型中查找所有的药品
 */
@JsonPropertyOrder({"organId","medicationType","dicItemKey","start"})
public class FindAllInDrugClassByOrgan implements BaseRequest{
    public int organId; // 医院编码
    public int medicationType; //药物类型
    public String dicItemKey;//模糊查询的关键字
    // start has no default, so a request that never sets it begins at 0.
    public int start; //开始位置

    @Override
    public Type getResponseClass() {
        return MedicationListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findAllInDrugClassByOrgan";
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
