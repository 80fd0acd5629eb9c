/*
 * Describes a call to doctorSendCourseMsg on live.courseMsgService, carrying the message text, its
 * type and the sender details; no response type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * The listed order, not the order of declaration, decides output: msg is declared last but Jackson
 * writes it fourth, before senderRoler and doctorId.
 */
@JsonPropertyOrder({"uuid", "liveId", "msgType", "msg", "senderRoler", "doctorId"})
public class Live_doctorSendCourseMsgRequest implements BaseRequest {

    public  String uuid;
    public  String liveId;
    public  int msgType;
    public  int senderRoler;
    public  int doctorId;
    public  String msg;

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
        return "doctorSendCourseMsg";
    }

    @Override
    public String getServiceId() {
        return "live.courseMsgService";
    }


}
