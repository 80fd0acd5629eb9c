/*
 * Sends a doctorId to eh.employment's findEmploymentList and parses the reply as
 * FindEmploymentListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;

import java.lang.reflect.Type;

public class FindEmploymentList implements BaseRequest {
    /**
     * With a single field and no JsonPropertyOrder, field order does not arise.
     */
    public String doctorId;
    @Override
    public Type getResponseClass() {
        return FindEmploymentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findEmploymentList";
    }

    @Override
    public String getServiceId() {
        return "eh.employment";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
