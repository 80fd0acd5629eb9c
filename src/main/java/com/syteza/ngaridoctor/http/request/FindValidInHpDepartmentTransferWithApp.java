/*
 * Calls "findValidInHpDepartmentTransferWithApp" on "eh.department" with the same three properties
 * as FindValidDepartmentTransferWithApp and DepartmentListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * @description:转诊时获取需要转入的医院的院外科室(APP)
 */
@JsonPropertyOrder({"organId", "professionCode", "bussType"})
public class FindValidInHpDepartmentTransferWithApp implements BaseRequest {
    public int organId;
    // Unlike the int professionCode in FindValidDepartmentTransferWithApp, this one is a String
    // and stays null until set.
    public String professionCode;
    public int bussType;

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidInHpDepartmentTransferWithApp";
    }

    @Override
    public String getServiceId() {
        return "eh.department";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
