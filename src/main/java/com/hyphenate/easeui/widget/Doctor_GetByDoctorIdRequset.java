/*
 * Describes one backend call for BaseRequest: method getByDoctorId of service eh.doctor, with its
 * reply typed as GetByDoctorIdResponse. The only payload is the public uid field, which
 * JsonPropertyOrder places first for Jackson; getUrl supplies no URL.
 */
package com.hyphenate.easeui.widget;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value = {"uid"})
public class Doctor_GetByDoctorIdRequset implements BaseRequest {

    @Override
    public String getMethod() {
        return "getByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.doctor";
    }

    @Override
    public Type getResponseClass() {
        return GetByDoctorIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    public int uid;



}
