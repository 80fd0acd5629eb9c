/*
 * Serializable bean with public fields for one course: id, name, introduction, photo, price,
 * status, organ, department and speaker details, sign-up counts and a start time, all read and
 * written directly.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class CourseBean implements Serializable {

	public String address;
	public boolean canEditFlag;
	public int courseId;
	public String courseIntroduce;
	public String courseName;
	public String coursePhoto;
	public double coursePrice;

	/**
	 * Several int codes, such as courseStatus, depart, organ, remindFlag and speakerId, have a
	 * matching Text string; the two are assigned separately.
	 */
	public int courseStatus;
	public String	courseStatusText;
	public String createDate;
	public int depart;
	public String departText;
	public int invitationCardBackground;//邀请函底图id
	public String lastModify;
	public int liveType;
	public String mpiName;

	public int organ;

	public String organText;

	public String proTitleText;

	public int remindFlag;//是否提醒报名人
	public String remindFlagText;
	public String sessionId;
	public int signUpNum;
	public int signUpVirtualNum;
	public int speakerId;
	public String speakerIdText;
	public String speakerIntroduce;
	public String speakerName;
	public String speakerPhoto;
	public int speakerPhotoType;
	public String startTime;

}
