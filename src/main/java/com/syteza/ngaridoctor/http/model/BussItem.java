/*
 * Plain holder for one business record row: public string fields carry doctor, department, organ,
 * patient and date text, and busType carries an int code to be matched against the constants
 * declared below.
 */
package com.syteza.ngaridoctor.http.model;

public class BussItem {

	public String docName;
	public String departName;
	public String requestDate;
	public int busType;
	public String patientCondition;
	public String busName;
	public String workDate;
	public String organName;

	/**
	 * The type codes run from 1 to 13 with no gaps or repeats, so each valid busType value maps to
	 * exactly one constant.
	 */
	public static final int BussItemTypeNumbrRefer = 1;//号源转诊
	public static final int BussItemTypeAddNumberRefer = 2;//平台加号转诊
	public static final int BussItemTypeSpecialAppoint = 3;//专科门诊
	public static final int BussItemTypeHospitalRefer = 4;//住院转诊
	public static final int BussItemTypeRemoteRefer = 5;//远程会诊
	public static final int BussItemTypePhoneConsult = 6;//电话咨询
	public static final int BussItemTypeImageConsult = 7;//图片反馈
	public static final int BussItemTypeCheck  = 8;//医技
	public static final int BussItemTypeRecipe  = 9;
	public static final int BussItemTypeRemoteAppoint  = 10;//远程门诊预约
	public static final int BussItemTypeAppointMe  = 11;//被预约
	public static final int BussItemTypeAppointOhter  = 12;//预约他人
	public static final int BussItemTypeConsulation  = 13;//会诊

}
