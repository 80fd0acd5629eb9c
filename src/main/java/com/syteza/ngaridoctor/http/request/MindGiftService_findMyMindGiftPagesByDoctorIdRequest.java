/*
 * Describes a call to findMyMindGiftPagesByDoctorId on gift.mindGiftService: the same doctor
 * lookup as the non-paged call, plus index and limit; the reply maps to its own response class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftPagesByDoctorIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes doctorId, index, then limit, matching the order of declaration.
 */
@JsonPropertyOrder({"doctorId","index","limit"})
public class MindGiftService_findMyMindGiftPagesByDoctorIdRequest implements BaseRequest {

    public int doctorId;
    public int index;
    public int limit;

    @Override
    public Type getResponseClass() {
        return  MindGiftService_findMyMindGiftPagesByDoctorIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findMyMindGiftPagesByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "gift.mindGiftService";
    }
}
