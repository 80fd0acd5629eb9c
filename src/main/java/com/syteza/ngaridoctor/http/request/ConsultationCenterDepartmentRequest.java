/*
 * Queries the valid departments of one organization, filtered by profession code and business
 * type, and reads the reply into DepartmentListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Fixes the order Jackson writes the properties in as organId, professionCode, bussType, whatever
 * order the fields are declared in.
 */
@JsonPropertyOrder({"organId", "professionCode", "bussType"})
public class ConsultationCenterDepartmentRequest implements BaseRequest {
    public int organId;

    public String professionCode;

    public int bussType;


    @Override
    public String getServiceId() {
        return "eh.departmentService";
    }

    @Override
    public String getMethod() {
        return "findValidDepartmentByDetailType";
    }

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
