/*
 * Asks "eh.departmentService" through "findValidInHpOrganProfessionTeam" for one organ's
 * profession teams, sending organId then flag, with VilidProfessionListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 *     转院时获取指定医院院内主要专业组
 */
@JsonPropertyOrder({"organId", "flag"})
public class FindValidInHpOrganProfessionTeamRequest implements BaseRequest {
    public int organId;
    // Has no preset, so it holds 0 unless the caller sets it.
    public int flag;

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidInHpOrganProfessionTeam";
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
