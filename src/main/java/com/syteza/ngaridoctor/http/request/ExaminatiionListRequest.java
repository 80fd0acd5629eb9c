/*
 * Pages through a doctor's examination request list by flag, starting at start with a default page
 * size of 10, and reads the reply into ExaminationList.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ExaminationList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "flag", "start", "limit"})
public class ExaminatiionListRequest implements BaseRequest {

    public String doctorId;
    public int flag;
    public int start;
    // Unlike the final limits in other requests, this default of 10 can be changed on each
    // request.
    public int limit = 10;

    @Override
    public String getServiceId() {
        return "eh.checkRequest";
    }

    @Override
    public String getMethod() {
        return "findCheckListV2";
    }

    @Override
    public Type getResponseClass() {
        return ExaminationList.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
