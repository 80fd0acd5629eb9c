/*
 * A list of Param entries, each describing one live session with ids, a title, location, URLs,
 * times held as Date objects, and status fields.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MyLiveListResponse extends ArrayList<MyLiveListResponse.Param> implements Serializable {

    public static class Param implements Serializable {
        public String his;
        public Integer doctorId;
        public String videoRoomId;
        public String title;
        public String location;
        /**
         * Every field uses a boxed type such as Boolean or Integer, so an absent value stays null
         * rather than false or zero; unbox only after a null check.
         */
        public Boolean isLiveVideo;
        public Date deleteTime;
        public String nemoNumber;
        public String detail;
        public String liveId;
        public Integer id;
        public Boolean autoPublishRecording;
        public Boolean autoRecording;
        public Date startTime;
        public Integer status;
        public Date createTime;
        public String viewUrl;
        public Date endTime;
        public String flv;
        public String liveStatusText;

        public Integer liveStatus;
        public Integer livePhoto;
    }
}
