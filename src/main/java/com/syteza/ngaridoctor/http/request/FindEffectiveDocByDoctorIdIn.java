/*
 * Carries its payload as its own contents. The class is a list of integer lists with no fields,
 * sent to eh.doctor's findEffectiveDocByDoctorIdIn and parsed as DoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FindEffectiveDocByDoctorIdIn extends ArrayList<ArrayList<Integer>> implements BaseRequest {

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findEffectiveDocByDoctorIdIn";
    }

    @Override
    public String getServiceId() {
        return "eh.doctor";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
