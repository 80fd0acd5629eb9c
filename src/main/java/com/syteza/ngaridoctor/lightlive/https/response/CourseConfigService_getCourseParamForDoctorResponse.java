/*
 * Response bean for the settings a doctor needs when entering a course: whether the course price
 * may be changed, a default price, two lists of material strings and a list of course property
 * entries. It holds only public fields and has no logic.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CoursePropsInitData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询医生课程录入所需要的材料列表 CourseConfigService.getCourseParamForDoctor
 */

public class CourseConfigService_getCourseParamForDoctorResponse implements Serializable {
    public boolean canModifyLiveCoursePrice;//是否可以修改课程价格
    public double liveCoursePrice;   //默认价格
    public ArrayList<String> invitationCardMaterials;//录入邀请卡材料
    public ArrayList<String> sysCourseMaterials;//课程资料
    public ArrayList<CoursePropsInitData> liveCoursePropsList;//课程属性维护
}
