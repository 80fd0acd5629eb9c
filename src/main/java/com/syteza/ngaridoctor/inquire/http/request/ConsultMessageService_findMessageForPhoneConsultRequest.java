/*
 * Request for findMessageForPhoneConsult on consult.consultMessageService, sending a single id and
 * declaring the list type that results are read into.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessageService_findMessageForPhoneConsultResponse;

import java.lang.reflect.Type;

public class ConsultMessageService_findMessageForPhoneConsultRequest implements BaseRequest {

    public int id;

    @Override
    public Type getResponseClass() {
        // A concrete subclass is returned because a Class literal cannot carry ArrayList's
        // ConsultMessage element type.
        return ConsultMessageService_findMessageForPhoneConsultResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findMessageForPhoneConsult";
    }


    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }
}
