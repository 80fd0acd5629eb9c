/*
 * Calls "findValidDepartmentTransferWithApp" on "eh.department" with organId, professionCode and
 * bussType, reading back a DepartmentListResponse; its property order matches
 * FindValidDepartmentInUnLogin.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * @description:(找接待分诊代码)根据终端，科室类型获取院外院内科室(APP)
 */
@JsonPropertyOrder({"organId", "professionCode", "bussType"})
public class FindValidDepartmentTransferWithApp implements BaseRequest {
    public int organId;
    // Declared as an int, so Jackson writes a JSON number here rather than a string, and it holds
    // 0 until set.
    public int professionCode;
    public int bussType;

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidDepartmentTransferWithApp";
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
