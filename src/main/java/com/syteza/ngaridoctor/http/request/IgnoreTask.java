/*
 * Describes an ignoreTask call on eh.pendingTaskService that sends a doctor id with a business id
 * and type; no reply type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes doctorId, then bussId, then bussType.
 */
@JsonPropertyOrder({"doctorId", "bussId", "bussType"})
public class IgnoreTask implements BaseRequest {
    public String doctorId;
    public int bussId;
    public int bussType;

    @Override
    public String getMethod() {
        return "ignoreTask";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.pendingTaskService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
