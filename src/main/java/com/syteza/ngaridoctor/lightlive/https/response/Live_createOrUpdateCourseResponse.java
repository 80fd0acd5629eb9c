/*
 * Response bean returned after a course is created or updated: the course details in a nested
 * LiveCourseBean plus the invitation card address. Both classes hold only public fields and have
 * no logic.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import java.io.Serializable;

/**
 * 创建课程返回
 */

public class Live_createOrUpdateCourseResponse implements Serializable {
    /**
     * Flat course record in which courseId, coursePrice, speakerPhotoType and signUpNum are ints
     * and every other field, startTime included, is a string.
     */
    public static class LiveCourseBean implements Serializable {
        public int  courseId;
        public String courseName;
        public String coursePhoto;
        public String courseIntroduce;
        public String startTime;
        public int  coursePrice;
        public String speakerName;
        public String speakerPhoto;
        public String speakerIntroduce;
        //0: 医生专家资源中心成员    1: 云挂号注册的医生    2: 其他的
        public int  speakerPhotoType;
        public String courseStatusText;
        public String speakerIdText;
        public String proTitleText;
        public String departText;
        public String organText;
        public String remindFlagText;
        public int  signUpNum;
        public String sessionId;
    }

    //课程内容
    public LiveCourseBean liveCourse;
    //我的邀请卡地址
    public String invitationCardUrl;
}
