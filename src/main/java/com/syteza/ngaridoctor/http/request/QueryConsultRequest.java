/*
 * Carries the single doctorId argument for the call named by getServiceId and getMethod, and
 * declares QueryConsultResponse as its reply class. With no @JsonPropertyOrder, Jackson uses its
 * default property order.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryConsultResponse;

import java.io.Serializable;

//<editor-fold desc="consultSet.getById ">
public class QueryConsultRequest implements BaseRequest {


    /**
     * doctorId : 810229
     */

    public String doctorId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryConsultResponse.class;
    }

    @Override
    public String getMethod() {
        return "getById";
    }

    @Override
    public String getServiceId() {
        return "eh.consultSet";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
