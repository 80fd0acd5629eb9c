/*
 * Describes a call to setPatientToCourseAssistant on live.courseMemberService that passes a list
 * of patient strings for one course; no response type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Jackson writes the patients list first, as a JSON array, and courseId after it.
 */
@JsonPropertyOrder({"patients","courseId"})
public class Live_setPatientToCourseAssistantRequest implements  BaseRequest{

    public ArrayList<String> patients;
    public  int courseId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "setPatientToCourseAssistant";
    }

    @Override
    public String getServiceId() {
        return "live.courseMemberService";
    }
}
