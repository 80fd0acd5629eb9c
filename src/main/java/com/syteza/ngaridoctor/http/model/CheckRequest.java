/*
 * Serializable bean for one check request, carrying patient identity and contact, clinical text,
 * the target organ, item, body part and schedule slot, the requesting organ, department and
 * doctor, plus status and payment values. The private fields have getter and setter pairs, while
 * the fields from appointType onward are public with no accessors, so code reads and writes them
 * directly. Only patientID is annotated for Jackson, which omits it from serialized output when it
 * is null.
 */
package com.syteza.ngaridoctor.http.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class CheckRequest implements Serializable {

	private int checkRequestId;
	private String mpiid;
	private String patientName;
	private String patientSex;
	private String patientType;
	private String certId;
	private String mobile;
	private String disease;
	private String diseasesHistory;
	private String purpose;
	private String cancelResean;
	private int organId;
	private String checkType;
	private String examinationTypeName;
	private int checkItemId;
	private String checkItemName;
	private String checkBody;
	private String bodyPartName;
	private int checkAppointId;
	private int chkSourceId;
	private String checkDate;
	private int workType;
	private String startDate;
	private String endDate;
	private int orderNum;
	private int requestOrgan;
	private int requestDepartId;
	private int requestDoctorId;
	private String requestDate;
	private int payFlag;
	private int status;
	private String statusName;
	private String requestString;
	private String statusText;
	private String organIdText;
	private String patientSexText;
	private String patientTypeText;
	private String organDocID;//病历ID
	/**
	 * appointType, labClassId and labItemId are Integer, so they stay null when unset and callers
	 * must check for null before unboxing them.
	 */
	public Integer appointType;//预约类型
	public  String checkAddr;// 预约地址
	public String labItemName;//申请单项目
	public Integer labClassId;
	public String labAddress;//检查地点
	public String memo;
	/**
	 * Applies to patientID alone; a null patientID is dropped from serialized output, while other
	 * null fields are left to the mapper's defaults.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String patientID;
	public String processingMethod;//处理方法
	public String complain;
	public String diseaseCode;
	public String bodyCode;
	public String bodyName;
	/**
	 * Declared int, so an unset value reads as 0 rather than null, and 0 cannot be told apart from
	 * a real id of 0.
	 */
	public int organItemId;//挂号服务id
	public Integer labItemId;//检查项目ID

	/**
	 * No-argument constructor; every int starts at 0 and every String and Integer at null, so a
	 * fresh request has status 0 and payFlag 0 until set.
	 */
	public CheckRequest() {
	}


	/**
	 * The bean property derived from this getter and setter is named cancelResean, so renaming the
	 * accessors changes the property name as well.
	 */
	public String getCancelResean() {
		return cancelResean;
	}

	public void setCancelResean(String cancelResean) {
		this.cancelResean = cancelResean;
	}

	/**
	 * organDocID is private, so this accessor pair is the only way to reach it from outside the
	 * class.
	 */
	public String getOrganDocID() {
		return organDocID;
	}

	public void setOrganDocID(String organDocID) {
		this.organDocID = organDocID;
	}

	/**
	 * Each setter stores its argument as given, with no null, range or consistency checks, so a
	 * negative id or a null name is accepted unchanged.
	 */
	public void setCheckRequestId(int checkRequestId) {
		this.checkRequestId = checkRequestId;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setDisease(String disease) {
		this.disease = disease;
	}

	public void setDiseasesHistory(String diseasesHistory) {
		this.diseasesHistory = diseasesHistory;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public void setOrganId(int organId) {
		this.organId = organId;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public void setExaminationTypeName(String examinationTypeName) {
		this.examinationTypeName = examinationTypeName;
	}

	public void setCheckItemId(int checkItemId) {
		this.checkItemId = checkItemId;
	}

	public void setCheckItemName(String checkItemName) {
		this.checkItemName = checkItemName;
	}

	public void setCheckBody(String checkBody) {
		this.checkBody = checkBody;
	}

	public void setBodyPartName(String bodyPartName) {
		this.bodyPartName = bodyPartName;
	}

	public void setCheckAppointId(int checkAppointId) {
		this.checkAppointId = checkAppointId;
	}

	public void setChkSourceId(int chkSourceId) {
		this.chkSourceId = chkSourceId;
	}

	/**
	 * checkDate, startDate, endDate and requestDate are plain strings; nothing here parses or
	 * orders them, so their format is whatever the caller supplies.
	 */
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	/**
	 * requestOrgan, requestDepartId and requestDoctorId are stored apart from organId; nothing
	 * here ties the two sides together.
	 */
	public void setRequestOrgan(int requestOrgan) {
		this.requestOrgan = requestOrgan;
	}

	public void setRequestDepartId(int requestDepartId) {
		this.requestDepartId = requestDepartId;
	}

	public void setRequestDoctorId(int requestDoctorId) {
		this.requestDoctorId = requestDoctorId;
	}

	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}

	public void setPayFlag(int payFlag) {
		this.payFlag = payFlag;
	}

	/**
	 * status, statusName and statusText are separate fields; setStatus does not refresh either
	 * text field, so callers that change status must update the text themselves.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setOrganIdText(String organIdText) {
		this.organIdText = organIdText;
	}

	public void setPatientSexText(String patientSexText) {
		this.patientSexText = patientSexText;
	}

	public void setPatientTypeText(String patientTypeText) {
		this.patientTypeText = patientTypeText;
	}

	/**
	 * Getters return the stored fields directly; the String values are immutable, so returned
	 * values cannot alter this request.
	 */
	public int getCheckRequestId() {
		return this.checkRequestId;
	}

	public String getMpiid() {
		return this.mpiid;
	}

	public String getPatientName() {
		return this.patientName;
	}

	public String getPatientSex() {
		return this.patientSex;
	}

	public String getPatientType() {
		return this.patientType;
	}

	public String getCertId() {
		return this.certId;
	}

	public String getMobile() {
		return this.mobile;
	}

	public String getDisease() {
		return this.disease;
	}

	public String getDiseasesHistory() {
		return this.diseasesHistory;
	}

	public String getPurpose() {
		return this.purpose;
	}

	public int getOrganId() {
		return this.organId;
	}

	public String getCheckType() {
		return this.checkType;
	}

	public String getExaminationTypeName() {
		return this.examinationTypeName;
	}

	public int getCheckItemId() {
		return this.checkItemId;
	}

	public String getCheckItemName() {
		return this.checkItemName;
	}

	public String getCheckBody() {
		return this.checkBody;
	}

	public String getBodyPartName() {
		return this.bodyPartName;
	}

	public int getCheckAppointId() {
		return this.checkAppointId;
	}

	public int getChkSourceId() {
		return this.chkSourceId;
	}

	public String getCheckDate() {
		return this.checkDate;
	}

	public int getWorkType() {
		return this.workType;
	}

	public String getStartDate() {
		return this.startDate;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public int getRequestOrgan() {
		return requestOrgan;
	}

	public int getRequestDepartId() {
		return requestDepartId;
	}

	public int getRequestDoctorId() {
		return requestDoctorId;
	}

	public String getRequestDate() {
		return requestDate;
	}

	public int getPayFlag() {
		return payFlag;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getRequestString() {
		return requestString;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getOrganIdText() {
		return organIdText;
	}

	public String getPatientSexText() {
		return patientSexText;
	}

	public String getPatientTypeText() {
		return patientTypeText;
	}
}
