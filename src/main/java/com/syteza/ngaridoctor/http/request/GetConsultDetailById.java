/*
 * Asks getConsultDetailById on consult.consultService for one consultation by inquireId and maps
 * the reply to GetConsultDetailByIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;

import java.lang.reflect.Type;

public class GetConsultDetailById implements BaseRequest {
    /**
     * As the single field it needs no JsonPropertyOrder; it is 0 if never set.
     */
    public int inquireId;

    @Override
    public Type getResponseClass() {
        return GetConsultDetailByIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "getConsultDetailById";
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
