/*
 * Requests a department list from findValidDepartment on eh.department, sending organId,
 * professionCode and bussType in that order and expecting a DepartmentListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Description : 获取科室列表
 */
@JsonPropertyOrder(value = {"organId", "professionCode", "bussType"})
public class findValidDepartment implements BaseRequest{
    public int organId;
    // professionCode is a String with no default, so it stays null unless set.
    public String professionCode;
    // bussType is a primitive int, so an unset bussType is sent as 0.
    public int bussType;//1 视频


    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidDepartment";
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
