/*
 * Describes one service call: the three fields form the body, and the overrides name the service,
 * the method and DepartmentListResponse as the type to read back.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes the fields in this order, so changing the array changes the order of values in
 * the body.
 */
@JsonPropertyOrder(value = {"organId", "depId", "type"})
public class FindValidDepartmentByDetailTypeRequest implements BaseRequest {

    public int organId;
    public String depId;
    public int type;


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
