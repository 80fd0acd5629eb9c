package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CoursePropsInitData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 根据课程ID获取课程属性
 */

public class FindLiveCoursePropsByCourseIdResponse extends ArrayList<CoursePropsInitData> implements Serializable {
}
