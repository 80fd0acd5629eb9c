/*
 * Holds one consultation result as a serializable bean: identifiers of the target and executing
 * organisation, department and doctor, two fee amounts, start and end times, address, report text,
 * cancel cause, status, target mobile and flags, plus feedback and display fields. Values move in
 * through either constructor or the setters and out through the getters. The exception is the
 * public *Text and reportImgs fields, which are read and written directly. The only accessor with
 * logic is getExeStatus, which turns a missing status into 0.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.Date;

public class MeetClinicResult implements Serializable {

	/**
	 * Fixed so Java serialization sees the same class identity across rebuilds; changing it makes
	 * previously serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5866424473365851608L;
	//会诊详情id	
    private Integer meetClinicResultId;
    //会诊申请单id	
    private Integer meetClinicId;
    //预约医院	
    private Integer targetOrgan;
    //预约科室	
    private Integer targetDepart;
    //预约医生	
    private Integer targetDoctor;
    //会议费用	
    private Double meetClinicPrice;
    //快速接诊费	
    private Double quickCost;
    //会诊医院	
    private Integer exeOrgan;
    //会诊科室	
    private Integer exeDepart;
    //会诊医生	
    private Integer exeDoctor;
    //开始时间	
    private Date startTime;
    //结束时间	
    private Date endTime;
    //会诊地址	
    private String meetAddr;
    //会诊报告	
    private String meetReport;
    //取消原因	
    private String cause;
    //会诊状态，为空时按0处理
    private Integer exeStatus;
    //目标医生手机号
	private String targetMobile;
    //目标医生是否加入团队
    private boolean targetTeams;
    //目标医生挂号日是否忙
    private Integer targetBusyFlag;
    //是否已评价
    private Boolean feedBack;
	/**
	 * These public text fields and reportImgs have no getter or setter, and neither constructor
	 * assigns them, so they stay null until code sets them directly.
	 */
	public String targetDoctorText;
	public String targetDepartText;
	public String targetOrganText;
	public String exeDoctorText;
	public String exeDepartText;
	public String exeOrganText;
	public String exeStatusText;
	public String reportImgs;
	//点赞数量
    private Long feedBackNum;
	//显示时间
	private String showTime;
	/**
	 * No constructor sets this, so it is null until setDoctor is called.
	 */
	private Doctor doctor;

    public MeetClinicResult() {
    }

    /**
     * No constructor assigns feedBack, so this may return null, and auto-unboxing that into a
     * primitive boolean throws NullPointerException.
     */
    public Boolean getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(Boolean feedBack) {
        this.feedBack = feedBack;
    }

    public eh.entity.base.Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(eh.entity.base.Doctor doctor) {
        this.doctor = doctor;
    }

    public String getTargetMobile() {
        return targetMobile;
    }

    public void setTargetMobile(String targetMobile) {
        this.targetMobile = targetMobile;
    }

    /**
     * Backed by a primitive, so this never returns null; it is false unless the full constructor
     * or the setter supplied true.
     */
    public boolean getTargetTeams() {
        return targetTeams;
    }

    public void setTargetTeams(boolean targetTeams) {
        this.targetTeams = targetTeams;
    }

    /**
     * Sets only the identifier; exeStatus stays null, so getExeStatus will report 0, and
     * targetTeams stays false.
     */
    public MeetClinicResult(Integer meetClinicResultId) {
        this.meetClinicResultId = meetClinicResultId;
    }

    /**
     * Assigns every private field except feedBack, feedBackNum, showTime and doctor, which stay
     * null along with the public text fields.
     */
    public MeetClinicResult(Integer meetClinicResultId, Integer meetClinicId, Integer targetOrgan,
    		Integer targetDepart, Integer targetDoctor, Double meetClinicPrice, Double quickCost,
    		Integer exeOrgan, Integer exeDepart, Integer exeDoctor, Date startTime, Date endTime, String meetAddr,
    		String meetReport, String cause, Integer exeStatus, String targetMobile, boolean targetTeams, Integer targetBusyFlag) {
        this.meetClinicResultId = meetClinicResultId;
        this.meetClinicId = meetClinicId;
        this.targetOrgan = targetOrgan;
        this.targetDepart = targetDepart;
        this.targetDoctor = targetDoctor;
        this.meetClinicPrice = meetClinicPrice;
        this.quickCost = quickCost;
        this.exeOrgan = exeOrgan;
        this.exeDepart = exeDepart;
        this.exeDoctor = exeDoctor;
        this.startTime = startTime;
        this.endTime = endTime;
        this.meetAddr = meetAddr;
        this.meetReport = meetReport;
        this.cause = cause;
        this.exeStatus = exeStatus;
        this.targetMobile = targetMobile;
        this.targetTeams = targetTeams;
        this.targetBusyFlag = targetBusyFlag;
    }

    public Integer getMeetClinicResultId() {
        return meetClinicResultId;
    }

    public void setMeetClinicResultId(Integer meetClinicResultId) {
        this.meetClinicResultId = meetClinicResultId;
    }

    public Integer getMeetClinicId() {
        return meetClinicId;
    }

    public void setMeetClinicId(Integer meetClinicId) {
        this.meetClinicId = meetClinicId;
    }

    public Integer getTargetOrgan() {
        return targetOrgan;
    }

    public void setTargetOrgan(Integer targetOrgan) {
        this.targetOrgan = targetOrgan;
    }

    public Integer getTargetDepart() {
        return targetDepart;
    }

    public void setTargetDepart(Integer targetDepart) {
        this.targetDepart = targetDepart;
    }

    public Integer getTargetDoctor() {
        return targetDoctor;
    }

    public void setTargetDoctor(Integer targetDoctor) {
        this.targetDoctor = targetDoctor;
    }

    public Double getMeetClinicPrice() {
        return meetClinicPrice;
    }

    public void setMeetClinicPrice(Double meetClinicPrice) {
        this.meetClinicPrice = meetClinicPrice;
    }

    public Double getQuickCost() {
        return quickCost;
    }

    public void setQuickCost(Double quickCost) {
        this.quickCost = quickCost;
    }

    public Integer getExeOrgan() {
        return exeOrgan;
    }

    public void setExeOrgan(Integer exeOrgan) {
        this.exeOrgan = exeOrgan;
    }

    public Integer getExeDepart() {
        return exeDepart;
    }

    public void setExeDepart(Integer exeDepart) {
        this.exeDepart = exeDepart;
    }

    public Integer getExeDoctor() {
        return exeDoctor;
    }

    public void setExeDoctor(Integer exeDoctor) {
        this.exeDoctor = exeDoctor;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getMeetAddr() {
        return meetAddr;
    }

    public void setMeetAddr(String meetAddr) {
        this.meetAddr = meetAddr;
    }

    public String getMeetReport() {
        return meetReport;
    }

    public void setMeetReport(String meetReport) {
        this.meetReport = meetReport;
    }

    /**
     * Replaces a null status with 0 and stores it in the field, so the getter has a side effect.
     * For example, new MeetClinicResult(5).getExeStatus() returns 0 and the field then holds 0.
     * After setExeStatus(null), the next call again returns 0.
     */
    public Integer getExeStatus() {
        if(exeStatus==null){
            exeStatus = 0;
        }
        return exeStatus;
    }

    public void setExeStatus(Integer exeStatus) {
        this.exeStatus = exeStatus;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

	public Integer getTargetBusyFlag() {
		return targetBusyFlag;
	}

	public void setTargetBusyFlag(Integer targetBusyFlag) {
		this.targetBusyFlag = targetBusyFlag;
	}

	/**
	 * Null unless set, since neither constructor assigns it.
	 */
	public Long getFeedBackNum() {
		return feedBackNum;
	}

	public void setFeedBackNum(Long feedBackNum) {
		this.feedBackNum = feedBackNum;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
}
