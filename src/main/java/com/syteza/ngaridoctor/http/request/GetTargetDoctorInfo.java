/*
 * Describes an autoFollow call on eh.followPlanTriggerService that sends a doctor id and a trigger
 * type, both strings, and expects a GetTargetDoctorInfoResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * The names must match the field names as spelled, doctrerId included, for this order to apply.
 */
@JsonPropertyOrder({"doctrerId", "triggerType"})
public class GetTargetDoctorInfo implements BaseRequest {
    public String doctrerId;
    public String triggerType;

    @Override
    public Type getResponseClass() {
        return GetTargetDoctorInfoResponse.class;
    }

    @Override
    public String getMethod() {
        return "autoFollow";
    }

    @Override
    public String getServiceId() {
        return "eh.followPlanTriggerService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
