/*
 * Serializable response that holds the full course list as CourseBean items.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.io.Serializable;
import java.util.List;

public class Live_findAllCourseListResponse implements Serializable {
    public List<CourseBean> courseList;
}
