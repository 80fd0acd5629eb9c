/*
 * Carries the single mpiid argument for the call named by getServiceId and getMethod, and declares
 * Patient.class as the response Type. With no @JsonPropertyOrder, Jackson uses its default order.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.mpi.Patient;

import java.lang.reflect.Type;

//<editor-fold desc="patientService.getPatientByMpiId ">
public class PatientService_GetPatientByMpiId implements BaseRequest {

    public String mpiid;


    @Override
    public Type getResponseClass() {
        return Patient.class;
    }

    @Override
    public String getMethod() {
        return "getPatientByMpiId";
    }

    @Override
    public String getServiceId() {
        return "eh.patientService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
