/*
 * Wraps one RelationPatient under the key rp for addRelationPatientNew on eh.relationPatient;
 * getResponseClass names AddRelationPatientResponse as the type for the reply, while getUrl
 * returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.mpi.RelationPatient;

import java.lang.reflect.Type;

@JsonPropertyOrder("rp")
public class AddRelationPatientNew implements BaseRequest {
    public RelationPatient rp;

    @Override
    public Type getResponseClass() {
        return AddRelationPatientResponse.class;
    }

    @Override
    public String getMethod() {
        return "addRelationPatientNew";
    }

    @Override
    public String getServiceId() {
        return "eh.relationPatient";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
