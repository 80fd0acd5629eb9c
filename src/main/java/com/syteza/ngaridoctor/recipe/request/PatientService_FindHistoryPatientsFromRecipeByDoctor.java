/*
 * Request descriptor naming the service, the method and the response type for a paged list of the
 * doctor's history patients. The annotation fixes the JSON order as doctorId, start, limit, and
 * limit defaults to 15 when the caller leaves it alone.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.recipe.response.PatientService_FindAllPatientsByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * eh.remoteOperationRecordsService # findHistoryPatients  查看医生历史患者列表
 */
@JsonPropertyOrder({"doctorId", "start", "limit"})
public class PatientService_FindHistoryPatientsFromRecipeByDoctor implements BaseRequest {
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return PatientService_FindAllPatientsByMpiIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "findHistoryPatients";
    }

    @Override
    public String getServiceId() {
        return "eh.remoteOperationRecordsService";
    }


    // doctorId and start start at 0 until set; only limit has a default.
    public int doctorId;
    public int start;
    public int limit = 15;
}
