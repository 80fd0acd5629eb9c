/*
 * Sends organId, id and bussType to "findValidInHpOrganDepartment" on "eh.departmentService",
 * expecting a DepartmentListResponse; apart from the method name it mirrors
 * FindValidDepartmentOrganRequest.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 转院时获取目标医院分诊科室
 *
 */
@JsonPropertyOrder({"organId", "id", "bussType"})
public class FindValidInHpOrganDepartmentRequest implements BaseRequest {
    public int organId;
    public int id;
    // Last property in the JSON, per the annotation above; an int, so 0 when not set.
    public int bussType;

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidInHpOrganDepartment";
    }

    @Override
    public String getServiceId() {
        return "eh.departmentService";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
