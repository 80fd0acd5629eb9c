/*
 * Sends a telClinicId, doctorId, clinicObject and platform to
 * getPlatformFullAppointRecordByTelClinicIdWithQueue on eh.appointService and expects an
 * AppointRecordActualDoctorResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointRecordActualDoctorResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Fixes the order in which Jackson writes the four fields, independent of their declaration order.
 */
@JsonPropertyOrder({"telClinicId", "doctorId", "clinicObject", "platform"})
public class GetCloudAppointRecordRequest implements BaseRequest {
    public String telClinicId;
    public int doctorId;
    // The int fields default to 0 and platform to null when the caller leaves them unset.
    public int clinicObject;
    public String platform;


    @Override
    public Type getResponseClass() {
        return AppointRecordActualDoctorResponse.class;
    }

    @Override
    public String getMethod() {
        return "getPlatformFullAppointRecordByTelClinicIdWithQueue";
    }

    @Override
    public String getServiceId() {
        return "eh.appointService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
