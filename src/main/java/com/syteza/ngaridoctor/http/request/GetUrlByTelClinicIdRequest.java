/*
 * Describes a getUrlByTelClinicId call on eh.appointRecordService that sends a tel clinic id, a
 * pay way and a price; getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Only three fields are listed; Jackson places the unlisted deviceId after them.
 */
@JsonPropertyOrder({"telclinicId", "payway", "price"})
public class GetUrlByTelClinicIdRequest implements BaseRequest {
    public String telclinicId;
    public String payway;
    // Defaults to 0.0 until set.
    public double price;

    public String deviceId;


    @Override
    public String getMethod() {
        return "getUrlByTelClinicId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.appointRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
