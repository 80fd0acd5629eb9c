package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;

/**
 * One sign-up field of a course: its name and whether it must be filled ("1") or not ("0").
 */
public class CoursePropsInitData implements Serializable {
    public String propName;
    public String propValue;
}
