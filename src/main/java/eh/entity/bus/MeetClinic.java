/*
 * Holds one consultation request: the patient account id, requesting organ, department and doctor,
 * diagnosis, cost and payment flag, cancellation details, status, and session start and end.
 * Alongside the private fields with accessors, it has public display-text and expectation fields
 * written directly, some of which also have setters but no getters. Most getters return the stored
 * value as is; getMeetClinicStatus and getRequestBusyFlag turn null into 0 and write it back. The
 * class is Serializable under a fixed version id and holds a Doctor reference.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.Date;

/**
 * 会诊信息
 */
public class MeetClinic implements Serializable {
    /**
     * Fixing the version id keeps stored instances readable after edits that would change the
     * computed one; changing it breaks their deserialization.
     */
    private static final long serialVersionUID = -2323205730919314899L;

    /**
     * Set by the two constructors that take it; it has no default.
     */
    private Integer meetClinicId;//会诊单编号
    private String mpiid;//健康账号编号
    private Integer meetClinicType;//会诊类型
    /**
     * Times here are kept as strings, and this class does not parse or check their format.
     */
    private String requestTime;//申请时间
    private Integer requestOrgan;//申请机构
    private Integer requestDepart;//申请科室
    private Integer requestDoctor;//申请医生
    private String diagianCode;//诊断代码c
    private String diagianName;//诊断名称
    private String patientCondition;//病情描述
    private String leaveMess;//我要提问
    private String answerTel;//联系电话
    private Double meetClinicCost;//会诊费用
    /**
     * Raw flag; payflagText below is set separately and is not derived from it here.
     */
    private Integer payflag;//支付标志
    private Integer cancelOrgan;//取消机构
    private Integer cancelDepart;//取消科室
    private Integer cancelDoctor;//取消医生
    private String cancelTime;//取消时间
    private String cancelCause;//取消原因
    /**
     * Its getter turns null into 0 and stores it; meetClinicStatusText is not computed from it.
     */
    private Integer meetClinicStatus;//会诊单状态
    private String sessionID;//web会话标识
    private String sessionStartTime;//会话开始时间
    private String sessionEndTime;//会话结束时间
    /**
     * Its getter turns null into 0 and stores it.
     */
    private Integer requestBusyFlag;//忙点标志
    private Boolean signFlag;//是否签约
    private String groupId;//复诊编号
    private String requestString;
    /**
     * Read through getIsOverTime, which returns null when unset.
     */
    private Boolean isOverTime;
    private String mobile;//电话
    private Integer ischarge;//收费状态
    /**
     * Serializing an instance with a non-null doctor also serializes that Doctor, so Doctor must
     * be Serializable for it to succeed.
     */
    private Doctor doctor;//所指定的会诊参数医生
    /**
     * The public text fields are not kept in sync with the id fields; setting requestDoctor does
     * not update requestDoctorText.
     */
    public String requestDoctorText;//申请医生
    public String requestOrganText;//申请机构
    public String requestDepartText;//申请科室
    public String meetClinicTypeText;//会诊类型
    /**
     * Has a setter but no getter, so reads go through the field.
     */
    public Integer requestMode;//请求方式
    public String payflagText;//支付标志
    /**
     * Public with no accessors; it starts null.
     */
    public Integer centerStatus;//医院确认状态
    /**
     * Kept as a Date, unlike the string times above.
     */
    public Date expectTime;
    public String expectProfession;
    public String expectProtitle;
    public String meetClinicStatusText;
    public Date planTime;
    public String expectProfessionText;
    public String expectProtitleText;
    private String failedReason;
    /**
     * This and expectDepartNames each hold several departments in one string, and this class does
     * not split or check them.
     */
    public String expectDepartIds;//多科室
    
    /**
     * A primitive, so it starts false rather than null.
     */
    public boolean evaStatus;//医生已评价标志,true为已评价，false＝未评价
    public String expectDepartNames;//多科室
    
    /**
     * The accessors for the two text fields sit beside public fields, so either route reads the
     * same value.
     */
    public String getExpectProfessionText() {
		return expectProfessionText;
	}

	public void setExpectProfessionText(String expectProfessionText) {
		this.expectProfessionText = expectProfessionText;
	}

	public String getExpectProtitleText() {
		return expectProtitleText;
	}

	public void setExpectProtitleText(String expectProtitleText) {
		this.expectProtitleText = expectProtitleText;
	}

	/**
	 * This and the next three setters have no matching getters here.
	 */
	public void setExpectTime(Date expectTime) {
		this.expectTime = expectTime;
	}

	public void setExpectProfession(String expectProfession) {
		this.expectProfession = expectProfession;
	}

	public void setExpectProtitle(String expectProtitle) {
		this.expectProtitle = expectProtitle;
	}

	public void setRequestMode(Integer requestMode) {
		this.requestMode = requestMode;
	}

	/**
	 * Returns the held reference, null when unset.
	 */
	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	/**
	 * Leaves all fields null or false; the status and busy-flag getters then supply 0.
	 */
	public MeetClinic() {
    }

    /**
     * Sets only the id and patient account id.
     */
    public MeetClinic(Integer meetClinicId, String mpiid) {
        this.meetClinicId = meetClinicId;
        this.mpiid = mpiid;
    }

    /**
     * Fills every private field up to requestBusyFlag; signFlag, groupId, requestString,
     * isOverTime, mobile, ischarge, doctor, failedReason and the public fields stay unset.
     */
    public MeetClinic(Integer meetClinicId, String mpiid, Integer meetClinicType, String requestTime, Integer requestOrgan, Integer requestDepart, Integer requestDoctor, String diagianCode, String diagianName, String patientCondition, String leaveMess, String answerTel, Double meetClinicCost, Integer payflag, Integer cancelOrgan, Integer cancelDepart, Integer cancelDoctor, String cancelTime, String cancelCause, Integer meetClinicStatus, String sessionID, String sessionStartTime, String sessionEndTime, Integer requestBusyFlag) {
        this.meetClinicId = meetClinicId;
        this.mpiid = mpiid;
        this.meetClinicType = meetClinicType;
        this.requestTime = requestTime;
        this.requestOrgan = requestOrgan;
        this.requestDepart = requestDepart;
        this.requestDoctor = requestDoctor;
        this.diagianCode = diagianCode;
        this.diagianName = diagianName;
        this.patientCondition = patientCondition;
        this.leaveMess = leaveMess;
        this.answerTel = answerTel;
        this.meetClinicCost = meetClinicCost;
        this.payflag = payflag;
        this.cancelOrgan = cancelOrgan;
        this.cancelDepart = cancelDepart;
        this.cancelDoctor = cancelDoctor;
        this.cancelTime = cancelTime;
        this.cancelCause = cancelCause;
        this.meetClinicStatus = meetClinicStatus;
        this.sessionID = sessionID;
        this.sessionStartTime = sessionStartTime;
        this.sessionEndTime = sessionEndTime;
        this.requestBusyFlag = requestBusyFlag;
    }

    public Integer getMeetClinicId() {
        // Returns null when neither constructor with an id was used and no setter was called.
        return meetClinicId;
    }

    public void setMeetClinicId(Integer meetClinicId) {
        this.meetClinicId = meetClinicId;
    }


    public String getMpiid() {
        return mpiid;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }


    public Integer getMeetClinicType() {
        return meetClinicType;
    }

    public void setMeetClinicType(Integer meetClinicType) {
        this.meetClinicType = meetClinicType;
    }


    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }


    public Integer getRequestOrgan() {
        return requestOrgan;
    }

    public void setRequestOrgan(Integer requestOrgan) {
        this.requestOrgan = requestOrgan;
    }


    public Integer getRequestDepart() {
        return requestDepart;
    }

    public void setRequestDepart(Integer requestDepart) {
        this.requestDepart = requestDepart;
    }


    public Integer getRequestDoctor() {
        return requestDoctor;
    }

    public void setRequestDoctor(Integer requestDoctor) {
        this.requestDoctor = requestDoctor;
    }


    public String getDiagianCode() {
        return diagianCode;
    }

    public void setDiagianCode(String diagianCode) {
        this.diagianCode = diagianCode;
    }


    public String getDiagianName() {
        return diagianName;
    }

    public void setDiagianName(String diagianName) {
        this.diagianName = diagianName;
    }


    public String getPatientCondition() {
        return patientCondition;
    }

    public void setPatientCondition(String patientCondition) {
        this.patientCondition = patientCondition;
    }


    public String getLeaveMess() {
        return leaveMess;
    }

    public void setLeaveMess(String leaveMess) {
        this.leaveMess = leaveMess;
    }


    public String getAnswerTel() {
        return answerTel;
    }

    public void setAnswerTel(String answerTel) {
        this.answerTel = answerTel;
    }


    public Double getMeetClinicCost() {
        // No default: returns null when unset, unlike getMeetClinicStatus.
        return meetClinicCost;
    }

    public void setMeetClinicCost(Double meetClinicCost) {
        this.meetClinicCost = meetClinicCost;
    }


    public Integer getPayflag() {
        // Returns null when unset; no default here.
        return payflag;
    }

    public void setPayflag(Integer payflag) {
        this.payflag = payflag;
    }


    public Integer getCancelOrgan() {
        return cancelOrgan;
    }

    public void setCancelOrgan(Integer cancelOrgan) {
        this.cancelOrgan = cancelOrgan;
    }


    public Integer getCancelDepart() {
        return cancelDepart;
    }

    public void setCancelDepart(Integer cancelDepart) {
        this.cancelDepart = cancelDepart;
    }


    public Integer getCancelDoctor() {
        return cancelDoctor;
    }

    public void setCancelDoctor(Integer cancelDoctor) {
        this.cancelDoctor = cancelDoctor;
    }


    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }


    public String getCancelCause() {
        return cancelCause;
    }

    public void setCancelCause(String cancelCause) {
        this.cancelCause = cancelCause;
    }


    public Integer getMeetClinicStatus() {
        // Example: on a fresh instance the first call stores 0 and returns 0;
        // setMeetClinicStatus(null) restores null until the next read.
        if (meetClinicStatus == null) {
            meetClinicStatus = 0;
        }
        return meetClinicStatus;
    }

    public void setMeetClinicStatus(Integer meetClinicStatus) {
        this.meetClinicStatus = meetClinicStatus;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }


    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }


    public String getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionEndTime(String sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }


    public Integer getRequestBusyFlag() {
        // Turns null into 0 and stores it, as getMeetClinicStatus does.
        if (requestBusyFlag == null) {
            requestBusyFlag = 0;
        }
        return requestBusyFlag;
    }

    public void setRequestBusyFlag(Integer requestBusyFlag) {
        this.requestBusyFlag = requestBusyFlag;
    }

    public Boolean getSignFlag() {
        // Returns null when unset; unboxing that null in a condition throws NullPointerException.
        return signFlag;
    }

    public void setSignFlag(Boolean signFlag) {
        this.signFlag = signFlag;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRequestString() {
        return requestString;
    }

    public void setRequestString(String requestString) {
        this.requestString = requestString;
    }

    public Boolean getIsOverTime() {
        // Returns null when unset, so callers must check before unboxing.
        return isOverTime;
    }

    public void setIsOverTime(Boolean isOverTime) {
        this.isOverTime = isOverTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getIscharge() {
        // No default: returns null when unset.
        return ischarge;
    }

    public void setIscharge(Integer ischarge) {
        this.ischarge = ischarge;
    }

	public String getFailedReason() {
		// Private with accessors, unlike the public text fields; it stays null unless set.
		return failedReason;
	}

	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}
}
