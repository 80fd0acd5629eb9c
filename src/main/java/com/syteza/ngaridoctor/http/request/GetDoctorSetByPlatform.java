/*
 * Requests a CloudClinicSet through getDoctorSetByPlatform on eh.cloudClinicSetService for a
 * doctorId, tagged with the terminate value.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.CloudClinicSet;

import java.lang.reflect.Type;

public class GetDoctorSetByPlatform implements BaseRequest {

/**
 * Preset to android on every instance. With no JsonPropertyOrder, Jackson's default ordering
 * decides where it appears beside doctorId.
 */
public String terminate = "android";
public int doctorId;

    @Override
    public Type getResponseClass() {
        return CloudClinicSet.class;
    }

    @Override
    public String getMethod() {
        return "getDoctorSetByPlatform";
    }

    @Override
    public String getServiceId() {
        return "eh.cloudClinicSetService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
