/*
 * Holds one page of course messages returned by the server. messageTotal, nextIndex, pageSize and
 * version describe the page, and each message is a DanmuBean in data. Both classes implement
 * Serializable, so instances can go through Java serialization.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

public class Live_findCourseBarrageByCourseIdResponse implements Serializable {

    /**
     * messageTotal : 115
     * busId : 18
     * nextIndex : 0
     * pageSize : 3
     * version : 0
     */

    public long messageTotal;
    public int busId;
    public int nextIndex;
    public int pageSize;
    public long version;
    /**
     * Java leaves data null unless something fills it, so check it before iterating.
     */
    public List<DanmuBean> data;

    public static class DanmuBean implements Serializable {
        /**
         * uuid : dasdasdasd
         * msgType : 0
         * deleted : false
         * senderType : 3
         * gender :
         * courseId : 54
         * msgContent : 今天天气真好
         * senderPhoto : 2
         * genderText :
         * senderRole :
         * senderId : 3849
         * photo : 0
         * speakerId : 0
         * msgId : 78
         */

        public String senderName;
        public String uuid;
        public int msgType;
        public boolean deleted;
        public int senderType;
        public String gender;
        public int courseId;
        public String msgContent;
        public int senderPhoto;
        public String genderText;
        public String senderRole;
        public int photo;
        public int speakerId;
        public int msgId;
        /**
         * createTime and sendTime are plain strings, not parsed dates, so any ordering or
         * formatting is up to the caller.
         */
        public String createTime;
        public String sendTime;

        public String senderId;
    }
}
