/*
 * Looks up a ConsultSet through getById on eh.consultSet, keyed by a doctorId, with no URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.bus.ConsultSet;

import java.lang.reflect.Type;

/**
 * 获取患者当前套餐
 */
@JsonPropertyOrder("doctorId")
public class GetCurrentSetRequest implements BaseRequest {
    /**
     * A primitive int, so an unset request sends 0 rather than leaving the id out.
     */
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return ConsultSet.class;
    }

    @Override
    public String getMethod() {
        return "getById";
    }

    @Override
    public String getServiceId() {
        return "eh.consultSet";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
