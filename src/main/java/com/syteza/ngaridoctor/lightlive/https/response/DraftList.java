/*
 * Holds the course draft list as a serializable bean of CourseBean items.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 草稿列表数据bean
 */

public class DraftList implements Serializable {
    public ArrayList<CourseBean> courseDraftList;
}
