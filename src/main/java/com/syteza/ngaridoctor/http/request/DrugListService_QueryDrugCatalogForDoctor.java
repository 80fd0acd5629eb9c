/*
 * Fetches the doctor-facing drug catalog for one organization and one medicine type, and reads the
 * reply into a response class from the response_legency package.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response_legency.QueryDrugCatalogForDoctorResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "medicineType"})
public class DrugListService_QueryDrugCatalogForDoctor implements BaseRequest {

    /**
     * 机构id
     */
    public int organId;
    /**
     * 处方类别(1西药 2中成药 3中药 4草药)
     */
    public int medicineType;

    // The same drug list service may serve other catalog methods; this request sets the
    // doctor-facing one.
    @Override
    public String getServiceId() {
        return "eh.drugListService";
    }

    @Override
    public String getMethod() {
        return "queryDrugCatalogForDoctor";
    }

    @Override
    public Type getResponseClass() {
        return QueryDrugCatalogForDoctorResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
