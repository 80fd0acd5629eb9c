package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One person signed up for an offline course, with the sign-up fields filled in.
 */
public class MemberBean implements Serializable {
    public String name;
    public String mobile;
    public String signUpDate;
    public List<LiveCoursePropsListBean> liveCoursePropsList;

    public static class LiveCoursePropsListBean implements Serializable {
        public String propName;
        public String propValue;
    }
}
