/*
 * Request for "findToDoToday" on "mc.cloudAppointRecordService" returning FindToDoTodayResponse;
 * with no JsonPropertyOrder, Jackson's default ordering applies to its two fields.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;

import java.lang.reflect.Type;

/**
 * @description:(待诊界面)查看当前待诊的所有互联网预约病人(APP)
 */
public class FindToDoToday implements BaseRequest {
    /**
     * An int here, while several sibling requests carry doctorId as a String.
     */
    public int doctorId;
    public String terminate = "android"; //APP：ios,android，微信：wechat

    @Override
    public Type getResponseClass() {
        return FindToDoTodayResponse.class;
    }

    @Override
    public String getMethod() {
        return "findToDoToday";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
