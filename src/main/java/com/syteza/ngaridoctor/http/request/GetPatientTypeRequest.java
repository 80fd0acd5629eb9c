/*
 * Describes a plain URL request for a dictionary list under Config.hostUrl that expects a
 * GetPatientTypeResponse; getMethod and getServiceId return null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.GetPatientTypeResponse;

import java.io.Serializable;

public class GetPatientTypeRequest implements BaseRequest {

    /**
     * Built per instance from Config.hostUrl with a fixed query of start=0 and limit=100; the
     * field is public, so callers can replace it, and getUrl returns whatever it holds.
     */
    public String url = Config.hostUrl + "eh.mpi.dictionary.PatientLabel.dic?parentKey=&sliceType=0&query=&start=0&limit=100";

    @Override
    public String getUrl() {
        return url;
    }
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetPatientTypeResponse.class;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }
}
