/*
 * Profession-team lookup for one organ via "findValidOrganProfessionTeam" on
 * "eh.departmentService", sending organId, professionType and flag and expecting
 * VilidProfessionListResponse in reply.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * （已经登录，掉接口）
 */
@JsonPropertyOrder({"organId", "professionType", "flag"})
public class FindValidOrganProfessionTeamRequest implements BaseRequest {

    public int organId;
    // Starts at 1 while flag starts at 0, so only organId needs setting for a request with the
    // preset values.
    public int professionType = 1;
    public int flag = 0; // 0已身份认证医院 1 未身份认证（ 不加默认为0）

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidOrganProfessionTeam";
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
