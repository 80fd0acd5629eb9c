/*
 * Request descriptor for searching the doctor's history patients by name, answered with its own
 * response type. The annotation places doctorId before patientName. type is not listed there, so
 * Jackson writes it after the listed properties.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.recipe.response.PatientService_SearchHistoryPatientsFromRecipeByDoctorResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * eh.patient # searchHistoryRelationPatientByDoctorId  搜索医生历史患者
 */
@JsonPropertyOrder({"doctorId", "patientName"})
public class PatientService_SearchHistoryPatientsFromRecipeByDoctor implements BaseRequest {
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return PatientService_SearchHistoryPatientsFromRecipeByDoctorResponse.class;
    }

    @Override
    public String getMethod() {
        return "searchHistoryRelationPatientByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.patient";
    }


    public int doctorId;
    // Not named in the property order, so it comes after doctorId and patientName in the JSON.
    public int type;
    public String patientName;
}
