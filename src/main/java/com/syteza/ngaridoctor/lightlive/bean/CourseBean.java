package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One live or offline course as the course lists, drafts, preview and edit screens read it, and as
 * createOrUpdateCourse sends it.
 */
public class CourseBean implements Serializable {
    public int courseId;
    public String courseName;
    public String coursePhoto;
    public String courseIntroduce;
    //课程开始时间 yyyy-MM-dd HH:mm:ss
    public String startTime;
    public double coursePrice;
    //1: 直播  2: 线下
    public int liveType;
    //线下课程地点
    public String address;
    //0: 草稿 1: 未开始 2: 直播中 3: 已结束 9: 已取消
    public int courseStatus;
    public String countDownStr;
    public boolean canDeleteFlag;
    public boolean draftFlag;
    public String lastModify;
    public int signUpNum;
    public String speakerName;
    public String speakerPhoto;
    //0: 医生专家资源中心成员    1: 云挂号注册的医生    2: 其他的
    public int speakerPhotoType;
    public String speakerIntroduce;
    public String organText;
    public String departText;
    public String sessionId;
    //邀请卡背景
    public int invitationCardBackground;
    //报名信息
    public ArrayList<CoursePropsInitData> liveCoursePropsList;
    //课程标签
    public List<String> liveCourseTabsList;
}
