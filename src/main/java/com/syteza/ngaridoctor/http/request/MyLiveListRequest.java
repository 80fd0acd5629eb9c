/*
 * Describes a call to myLiveList on eh.liveInfoService for one doctor; the reply maps to
 * MyLiveListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MyLiveListResponse;

import java.lang.reflect.Type;

public class MyLiveListRequest implements  BaseRequest {

    /**
     * Sent as an int, unlike the String doctorId of some other requests.
     */
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return MyLiveListResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "myLiveList";
    }

    @Override
    public String getServiceId() {
        return "eh.liveInfoService";
    }
}
