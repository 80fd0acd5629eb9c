/*
 * Department list request for "findValidDepartmentInUnLogin" on "eh.unLoginSevice", keyed by organ
 * id, a string profession code and bussType, with DepartmentListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionCode", "bussType"})
public class FindValidDepartmentInUnLogin implements BaseRequest {
    public int organId;
    // A String reference, so it stays null until set, unlike the int fields beside it.
    public String professionCode;
    public int bussType;

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidDepartmentInUnLogin";
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
