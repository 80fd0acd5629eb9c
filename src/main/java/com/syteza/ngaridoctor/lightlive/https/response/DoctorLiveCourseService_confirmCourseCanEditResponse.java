package com.syteza.ngaridoctor.lightlive.https.response;

import java.io.Serializable;

/**
 * 判断某一直播课程是否可以编辑 DoctorLiveCourseService.confirmCourseCanEdit
 */

public class DoctorLiveCourseService_confirmCourseCanEditResponse implements Serializable {
    //课程是否可以编辑 true->可以/false->不可编辑
    public boolean editFlag;
}
