/*
 * Searches patients by mobile and name through eh.patientService's findByMobileAndName; the reply
 * is read as a list of Patient.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.Patient;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"mobile","patientName"})
public class FindByMobileAndName implements BaseRequest {
    /**
     *  mobile : null
     *  patientName : 张三
     */

    public String mobile;
    // The example above sends only a name, with mobile null.
    public String patientName;

    @Override
    public Type getResponseClass() {
        // An anonymous TypeReference keeps ArrayList<Patient> as a full generic type for the
        // parser.
        return new TypeReference<ArrayList<Patient>>(){}.getType();
    }

    @Override
    public String getMethod() {
        return "findByMobileAndName";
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
