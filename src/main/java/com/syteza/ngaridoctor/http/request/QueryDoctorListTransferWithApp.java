/*
 * Carries bussType, departId and organId, written in that order, for the call named by
 * getServiceId and getMethod. It expects a QueryDoctorListResponse, the same reply class as
 * QueryDoctorList.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="queryDoctorList.queryDoctorListTransferWithApp ">

/**
 * 转诊-选择转诊医院医生(不分科)根据医院得到对应的上级医生，改类分科
 *
 * @param organId 要转诊的机构id
 * @param bussType 业务类型id,2代表预约挂号,3代表转诊转诊传3
 * @param departId 科室 转诊转诊拿本科室
 */
@JsonPropertyOrder({"bussType", "departId", "organId"})
public class QueryDoctorListTransferWithApp implements BaseRequest {


    /**
     * bussType : 3
     * departId : 56
     * organId : 650
     */


    public int bussType;
    public int departId;
    public int organId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryDoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryDoctorListTransferWithApp";
    }

    @Override
    public String getServiceId() {
        // The service id here is eh.queryDoctorList, not the eh.queryDoctorListService used by
        // QueryDoctorList, so the two classes target different services even though they share
        // these three fields and their reply type.
        return "eh.queryDoctorList";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
