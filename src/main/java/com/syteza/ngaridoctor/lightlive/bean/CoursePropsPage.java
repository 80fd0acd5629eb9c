/*
 * Holds one page of course props: a count plus the listed items.
 */
package com.syteza.ngaridoctor.lightlive.bean;

import java.util.List;

public class CoursePropsPage {
    public int count;
    public List<CoursePropsInitData> propsList;
}
