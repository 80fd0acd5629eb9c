/*
 * Carries a doctor list query: Jackson writes bussType, departId and organId in that order, and
 * QueryDoctorListResponse is the declared reply class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="queryDoctorListService.queryDoctorList ">

/**
 * 转诊-选择转诊医院医生(不分科)根据医院得到对应的上级医生，改类不分科
 *
 * @param organId 要转诊的机构id
 * @param bussType 业务类型id,2代表预约挂号,3代表转诊转诊传3
 */
@JsonPropertyOrder({"bussType", "departId", "organId"})
public class QueryDoctorList implements BaseRequest {


    /**
     * bussType : 3
     * departId : 56
     * organId : 650
     */


    public int bussType;
    public int departId;
    public int organId;
    // flag is not listed in @JsonPropertyOrder, so Jackson writes it after the three listed
    // properties. As an int, it is sent as 0 when never set.
    public int flag;
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryDoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryDoctorList";
    }

    @Override
    public String getServiceId() {
        return "eh.queryDoctorListService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
