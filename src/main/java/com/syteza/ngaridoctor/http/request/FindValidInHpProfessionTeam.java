/*
 * Profession-team query by "findValidInHpProfessionTeam" on "eh.departmentService", carrying
 * organId, professionType and flag and pairing the call with VilidProfessionListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * @description:转诊时获取指定医院院内专业组
 */
@JsonPropertyOrder({"organId", "professionType", "flag"})
public class FindValidInHpProfessionTeam implements BaseRequest {
    public int organId;
    // Preset to 1, so callers that set only organId and flag still send a profession type of 1;
    // flag has no preset and stays 0.
    public int professionType = 1;
    public int flag;

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidInHpProfessionTeam";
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
