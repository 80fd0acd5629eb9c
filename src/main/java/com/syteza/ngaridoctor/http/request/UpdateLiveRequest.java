/*
 * Sends a nested Param object to updateLive on eh.liveInfoService and names no response type. The
 * request holds only that one field, so the body is wrapped under param.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.lang.reflect.Type;

public class UpdateLiveRequest implements BaseRequest{

    public Param param;
    /**
     * Wrapper types let each field stay null when it is not set; livePhoto is the only field that
     * starts with a value, 0.
     */
    public static class Param implements Serializable {
        public Integer id;
        public String title;
        public String startTime;
        public String endTime;
        public String detail;
        public String nemoNumber;
        public String location;
        public Boolean autoRecording;
        public Boolean autoPublishRecording;
        public Integer livePhoto=0;
    }

    @Override
    public String getMethod() {
        return "updateLive";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.liveInfoService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
