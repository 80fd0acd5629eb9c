/*
 * Describes a getOrganProfessionTeam call on eh.unLoginSevice, the same service id used by
 * GetPrinceCityListRequest and GetProfessionUnLogin; it sends key, flag and organ id and expects a
 * VilidProfessionListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes key, flag and organId in this order; all three are ints defaulting to 0.
 */
@JsonPropertyOrder({"key", "flag", "organId"})
public class GetOrganProfessionTeamRequest implements BaseRequest {
    public int key;
    public int flag;
    public int organId;
    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "getOrganProfessionTeam";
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
