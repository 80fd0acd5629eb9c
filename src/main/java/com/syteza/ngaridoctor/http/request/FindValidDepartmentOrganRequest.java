/*
 * Requests departments of an organ through "findValidDepartmentOrgan" on "eh.departmentService",
 * sending organId, id and bussType in that order and naming DepartmentListResponse as the reply
 * type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * （已经登录，掉接口）
 *
 */
@JsonPropertyOrder({"organId", "id", "bussType"})
public class FindValidDepartmentOrganRequest implements BaseRequest {

    // All three fields are ints with no presets, so each holds 0 until the caller sets it.
    public int organId;
    public int id;
    public int bussType;

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidDepartmentOrgan";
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
