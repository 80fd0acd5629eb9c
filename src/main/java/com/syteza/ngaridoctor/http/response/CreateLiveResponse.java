/*
 * Serializable live-session record: ids, the owning doctor, status codes with text, the title and
 * detail, recording switches, start, end and creation times as Date, room identifiers and playback
 * addresses.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.Date;

public class CreateLiveResponse implements Serializable {
    public String liveId;
    /**
     * The Integer and Boolean fields can be null, so unboxing one without a check throws
     * NullPointerException.
     */
    public Integer id;
    public Integer doctorId;
    public Integer livePhoto;
    public Integer liveStatus;
    public String liveStatusText;
    public Integer status;
    public String title;
    public String detail;
    public Boolean isLiveVideo;
    public Boolean autoRecording;//是否开启自动录制
    public Boolean autoPublishRecording;//是否自动发布
    public Date startTime; //开始时间
    public Date endTime; //结束时间
    public String nemoNumber;
    public String videoRoomId;
    public Date createTime;
    public String location;
    public String flv; //直播地址
    public String his; //回放地址
    public String viewUrl; // 直播地址

}
