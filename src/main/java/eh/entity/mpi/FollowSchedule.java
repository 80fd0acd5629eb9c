/*
 * Represents one dated follow-up event for a patient, linked to its plan by planId and planNodeId
 * and carrying the doctor, sender, reminder and status data. The private fields are set either one
 * at a time through setters or all at once through the seventeen-argument constructor. Public
 * fields for team plan, title, form, article and extras are assigned directly, and that
 * constructor leaves them at their defaults. followDate is public yet also has accessors, so it
 * can be changed through either path.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description 随访event节点
 */
public class FollowSchedule implements Serializable {


    public String teamPlanId;
    public String title;
    /**
     * 表单id
     */
    public String formId;
    /**
     * 宣教id
     */
    public String articleId;

    /**
     * Same ExtraMap shape as on FollowModulePlan; null until assigned.
     */
    public FollowModulePlan.ExtraMap extraMap ;

    public int needImage;
    public boolean planEditable;
    /**
     * The initializer runs in both constructors, so every schedule starts with 1 here unless it is
     * changed.
     */
    public int followMethod=1;
    /**
     * Keep this fixed. Changing it stops earlier serialized schedules from deserializing.
     */
    private static final long serialVersionUID = 7119586538341437339L;

    /**
     * id
     */
    private int id;

    /**
     * 计划详细id
     */
    private int planNodeId;

    /**
     * 计划id
     */
    private String planId;


    /**
     * 医生id
     */
    private int relationDoctorId;

    /**
     * 患者mpiid
     */

    private String mpiId;

    /**
     * 医生id
     */
    private int doctorId;

    /**
     * 发送方
     */
    private int sendType;

    /**
     * 计划类型
     */
    private int planType;

    /**
     * 提醒标题
     */
    private String planTitle;

    /**
     * 随访时间
     */
    public Date followDate;

    /**
     * 提醒时间
     */
    private Date remindDate;

    /**
     * 随访是否提醒 0否   1是
     */
    private int remindFlag;

    /**
     * 提醒内容
     */
    private String remindContent;

    /**
     * 读取状态
     */
    private int readStatus;

    /**
     * 执行状态 0未执行  1已经执行
     */
    private int scheduleStatus;

    /**
     * 创建日期
     */
    private Date createDate;

    /**
     * 最后一次修改时间
     */
    private Date lastModify;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlanNodeId() {
        return planNodeId;
    }

    public void setPlanNodeId(int planNodeId) {
        this.planNodeId = planNodeId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getRelationDoctorId() {
        return relationDoctorId;
    }

    public void setRelationDoctorId(int relationDoctorId) {
        this.relationDoctorId = relationDoctorId;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    /**
     * The field is also public, so code may read it directly; both paths see the same Date object,
     * and changes to it are shared.
     */
    public Date getFollowDate() {
        return followDate;
    }

    /**
     * Stores the caller's Date reference, not a copy.
     */
    public void setFollowDate(Date followDate) {
        this.followDate = followDate;
    }

    public Date getRemindDate() {
        return remindDate;
    }

    public void setRemindDate(Date remindDate) {
        this.remindDate = remindDate;
    }

    public int getRemindFlag() {
        return remindFlag;
    }

    public void setRemindFlag(int remindFlag) {
        this.remindFlag = remindFlag;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastModify() {
        return lastModify;
    }

    public void setLastModify(Date lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * Arguments follow the declaration order of the private fields plus followDate. Several
     * neighbours are plain ints (relationDoctorId, doctorId, sendType, planType), so swapped
     * arguments still compile. The public attachment fields keep their defaults.
     */
    public FollowSchedule(int id, int planNodeId, String planId, int relationDoctorId, String mpiId, int doctorId, int sendType, int planType, String planTitle, Date followDate, Date remindDate, int remindFlag, String remindContent, int readStatus, int scheduleStatus, Date createDate, Date lastModify) {
        this.id = id;
        this.planNodeId = planNodeId;
        this.planId = planId;
        this.relationDoctorId = relationDoctorId;
        this.mpiId = mpiId;
        this.doctorId = doctorId;
        this.sendType = sendType;
        this.planType = planType;
        this.planTitle = planTitle;
        this.followDate = followDate;
        this.remindDate = remindDate;
        this.remindFlag = remindFlag;
        this.remindContent = remindContent;
        this.readStatus = readStatus;
        this.scheduleStatus = scheduleStatus;
        this.createDate = createDate;
        this.lastModify = lastModify;
    }
    /**
     * Leaves every field at its Java default except followMethod, which starts at 1.
     */
    public FollowSchedule(){}
}
