package com.syteza.ngaridoctor.lightlive.https;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.io.Serializable;

/**
 * 课程详情 live.liveCourseService.getAppLiveCourseInfo
 */
public class Live_getAppLiveCourseInfoResponse implements Serializable {
    //课程内容
    public CourseBean course;
    //分享链接
    public String shareUrl;
    //我的邀请卡地址
    public String invitationCardUrl;
}
