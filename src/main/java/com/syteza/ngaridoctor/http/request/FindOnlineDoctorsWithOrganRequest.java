/*
 * Describes one call to "findOnlineDoctorsWithOrgan" on "mc.cloudClinicSearchService", carrying an
 * organ id, a doctor name and two paging values, with Jackson writing the four public fields in
 * the annotated order.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindOnlineDoctorsWithOrganResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"organId", "doctorName", "index", "pageCount"})
public class FindOnlineDoctorsWithOrganRequest implements BaseRequest {

    public int organId;
    public String doctorName;
    public int index;
    public int pageCount;

    // Narrows the return to a Serializable class, which Java allows as a covariant override, and
    // names FindOnlineDoctorsWithOrganResponse as the reply type paired with this request.
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return FindOnlineDoctorsWithOrganResponse.class;
    }

    @Override
    public String getMethod() {
        return "findOnlineDoctorsWithOrgan";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicSearchService";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
