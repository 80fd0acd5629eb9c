/*
 * Serializable bean for one check source slot: ids linking it to a check appointment and to an
 * organ-side schedule and source, a work date and type, start and end times, the sourceNum,
 * usedNum and orderNum ints, a stopFlag int and a creation date, plus a public sum. Private fields
 * go through plain accessors, while sum is read and written directly.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class CheckSourcesAndCount implements Serializable {

	private int chkSourceId;
	private int checkAppointId;
	private String organSchedulingId;
	private String organSourceId;
	private String workDate;
	private int workType;
	private String startTime;
	private String endTime;
	/**
	 * sourceNum and usedNum are stored independently; nothing here checks that usedNum stays at or
	 * below sourceNum.
	 */
	private int sourceNum;
	private int usedNum;
	private int orderNum;
	private int stopFlag;
	private String createDate;
	/**
	 * Public with no getter or setter, unlike the fields above, and holds 0 until assigned.
	 */
	public int sum;

	/**
	 * Empty constructor leaves ids and counts at 0 and every string at null.
	 */
	public CheckSourcesAndCount() {

	}


	public void setChkSourceId(int chkSourceId) {
		this.chkSourceId = chkSourceId;
	}

	public void setCheckAppointId(int checkAppointId) {
		this.checkAppointId = checkAppointId;
	}

	public void setOrganSchedulingId(String organSchedulingId) {
		this.organSchedulingId = organSchedulingId;
	}

	public void setOrganSourceId(String organSourceId) {
		this.organSourceId = organSourceId;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setSourceNum(int sourceNum) {
		this.sourceNum = sourceNum;
	}

	public void setUsedNum(int usedNum) {
		this.usedNum = usedNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setStopFlag(int stopFlag) {
		this.stopFlag = stopFlag;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getChkSourceId() {
		return this.chkSourceId;
	}

	public int getCheckAppointId() {
		return this.checkAppointId;
	}

	public String getOrganSchedulingId() {
		return this.organSchedulingId;
	}

	public String getOrganSourceId() {
		return this.organSourceId;
	}

	public String getWorkDate() {
		return this.workDate;
	}

	public int getWorkType() {
		return this.workType;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public int getSourceNum() {
		return this.sourceNum;
	}

	public int getUsedNum() {
		return this.usedNum;
	}

	public int getOrderNum() {
		return this.orderNum;
	}

	public int getStopFlag() {
		return this.stopFlag;
	}

	public String getCreateDate() {
		return this.createDate;
	}
}
