/*
 * Describes a call to findMyMindGiftByDoctorId on gift.mindGiftService, a different service id
 * from the eh.mindGiftService used by the bless-card calls; the reply maps to its own response
 * class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftByDoctorIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Lists the single field, so it sets no order that Jackson would not already use.
 */
@JsonPropertyOrder({"doctorId"})
public class MindGiftService_findMyMindGiftByDoctorIdRequest implements BaseRequest {

    public int doctorId;

    @Override
    public Type getResponseClass() {
        return  MindGiftService_findMyMindGiftByDoctorIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findMyMindGiftByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "gift.mindGiftService";
    }
}
