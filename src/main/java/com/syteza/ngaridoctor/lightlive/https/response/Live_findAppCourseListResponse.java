package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程列表
 */
public class Live_findAppCourseListResponse  implements Serializable {
     //草稿箱学院空间
     public int draftCount;
     //直播间直播中的讲课列表
     public List<CourseBean> courseList;
     //学院空间小红点显示，0：不显示，非0：显示
     public int readStatus;
     //我的邀请卡地址
     public String shareUrl;
}
