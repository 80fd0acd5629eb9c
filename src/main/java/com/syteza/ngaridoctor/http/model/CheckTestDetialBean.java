/*
 * Serializable bean with only public fields describing one lab or check record: ids, patient
 * details, the requesting organ, department and doctor, dates, status and display text, all read
 * and written directly with no methods.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.Date;

public class CheckTestDetialBean implements Serializable {
    public Integer labRecordId;

    public Integer labItemId;

    public Integer labClassId;

    public String patientName;

    /**
     * requestDate, checkDate, reportDate and cancelDate are java.util.Date, a mutable type held by
     * reference, so changing a shared Date object changes it here too.
     */
    public Date requestDate;

    public String patientType;

    public Integer organId;

    public String disease;

    public String labAddress;//检查地点

    public Date checkDate;

    public Date reportDate;

    public String mpiId;

    public String memo;

    public Integer status;

    public String labSubItem;

    public Integer requestDepartId;

    public String mobile;

    public String organRequestNo;

    public String requestString;

    public String remark;

    public Integer payFlag;

    public String cardNo;

    public Date cancelDate;

    public String cancelResean;

    public String patientSex;

    public String certId;

    public String organDocID;//病历ID
    public  String checkAddr;// 预约地址
    public String labItemName;//申请单项目
    /**
     * checkAppointId is the only int among the ids, so it reads 0 when unset while the Integer
     * fields read null.
     */
    public int checkAppointId;

    public Integer requestOrgan;

    public Integer requestDoctorId;

    public Integer reportId;
    public String statusText;
    public String patientSexText;

    public String patientTypeText;
    public String diseaseCode;
    public String patientID;
    public String statusName;//状态名称
    public String cancelName;
}
