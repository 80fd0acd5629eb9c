package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of course members (CourseMemberService.getCourseMemberByCourseId). Subclassing ArrayList
 * keeps MemberBean in the generic superclass, so it is available at runtime for parsing.
 */
public class CourseMember extends ArrayList<MemberBean> implements Serializable {
}
