/*
 * Holds the course list for the course management screen, as a serializable bean of CourseBean
 * items.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程管理界面的列表数据Bean
 */

public class AllCourseList implements Serializable {
    public ArrayList<CourseBean> courseList;
}
