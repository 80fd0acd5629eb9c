/*
 * Profession-team request sent as "findValidProfessionTeam" on "eh.departmentService" with
 * organId, professionType and flag; the method name it returns differs from the class name, and
 * the reply type is VilidProfessionListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * （已经登录，掉接口）
 */
@JsonPropertyOrder({"organId", "professionType", "flag"})
public class FindVilidProfessionList implements BaseRequest {

    public int organId;
    public int professionType = 1;
    // No preset, so it stays 0 unless set, while professionType starts at 1.
    public int flag;

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidProfessionTeam";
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
