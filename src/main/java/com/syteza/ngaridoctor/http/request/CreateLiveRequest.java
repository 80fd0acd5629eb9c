/*
 * Creates a live broadcast: the nested Param holds the broadcast details and is written as the
 * first property, the platform string follows, and the reply is read into CreateLiveResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CreateLiveResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"param", "playtform"})
public class CreateLiveRequest implements BaseRequest {

    public Param param;//创建直播
    // Defaults to "android", so callers only need to fill in param; it is a plain mutable field
    // and can be overwritten before the request is sent.
    public String playtform = "android";

    @Override
    public String getServiceId() {
        return "eh.liveInfoService";
    }

    @Override
    public String getMethod() {
        return "createLive";
    }

    @Override
    public Type getResponseClass() {
        return CreateLiveResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    // Plain holder for the broadcast fields; the boxed doctorId and livePhoto stay null when
    // unset, while both booleans default to false.
    public static class Param {
        public Integer doctorId;//主播医生ID
        public String title;//直播标题
        public String detail;//直播描述
        /**
         * Start and end times are plain strings, and no format is checked in this class.
         */
        public String startTime;//开始时间
        public String endTime;//结束时间
        public String location;//直播地点
        public Integer livePhoto;//直播封面，详见文件ID
        public boolean autoRecording;//true 断流时自动录制
        public boolean autoPublishRecording;//true 录制文件自动发布
        public String nemoNumber;//助理号码
    }


}
