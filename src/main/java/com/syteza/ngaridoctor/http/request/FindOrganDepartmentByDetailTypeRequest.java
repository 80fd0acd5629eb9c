/*
 * Request for "findOrganDepartmentByDetailType" on "eh.departmentService", sending organ id, id,
 * bussType and doctor id and pairing the call with DepartmentListResponse as its reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Fixes the JSON property order; all four fields are primitive ints, so an unset one holds 0,
 * never null.
 */
@JsonPropertyOrder({"organId", "id", "bussType", "doctorId"})
public class FindOrganDepartmentByDetailTypeRequest implements BaseRequest {
    public int organId;
    public int id;
    public int bussType;
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findOrganDepartmentByDetailType";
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
