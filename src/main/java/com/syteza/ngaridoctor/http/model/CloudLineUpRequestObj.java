/*
 * Serializable request object with ten public fields for a patient, the requesting and target
 * organ and doctor, clinic type, queue status and an id string.
 */
package com.syteza.ngaridoctor.http.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes the listed properties in this order; every field of the class is named here.
 */
@JsonPropertyOrder(value = {"mpiId", "patientName", "patientMobile", "requestOrgan", "requestDoctor", "targetOrgan",
		"targetDoctor", "clinicType", "queueStatus", "telClinicId"})
public class CloudLineUpRequestObj implements Serializable {

	public String mpiId;
	public String patientName;
	public String patientMobile;
	public Integer requestOrgan;// 申请机构
	public Integer requestDoctor;//申请医生
	public Integer targetOrgan;//目标机构
	public Integer targetDoctor;//目标医生
	public Integer clinicType;//服务类型
	public Integer queueStatus;
	public String telClinicId;


}
