/*
 * Sends one Patient entity, under the patient property, to updatePatientHealthRecord on
 * eh.houseKeeperService. That is the same service as UpdateHealthRecordForPublic, and no response
 * type is named.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.mpi.Patient;

import java.lang.reflect.Type;

/**
 * 更新健康档案
 *
 */
public class UpdatePatientHealthRecordRequest implements BaseRequest{
    public Patient patient;

    @Override
    public String getMethod() {
        return "updatePatientHealthRecord";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.houseKeeperService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
