/*
 * Carries one follow-up plan: private schedule and reminder settings with accessors, Jackson date
 * formats on the start and end dates, and public fields for team plans, attachments and progress
 * display. equals and hashCode use the same eleven content fields (type, dates, title, interval
 * and reminder settings). Plans with different ids, creators or doctors can therefore be equal and
 * hash alike. The nested ExtraEntity and ExtraType copy the shape of those in FollowModulePlan but
 * are distinct types, and this ExtraEntity still tags entries with FollowModulePlan.ExtraType.
 */
package eh.entity.mpi;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * @Description 随访计划实体类
 */
public class FollowPlan implements Serializable {
    /**
     * Keep this fixed. Changing it makes data serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2600193796819901889L;
    /**
     * 随访计划id
     */
    private String planId;

    /**
     * 医生id
     */
    private int relationDoctorId;

    /**
     * 创建者
     */
    private int planCreator;

    /**
     * 自定义标题
     */
    private String planTitle;

    /**
     * 计划类型
     */
    private int planType;

    /**
     * 计划开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date startDate;

    /**
     * 计划结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date endDate;

    /**
     * 天数间隔
     */
    private int intervalNum;

    /**
     * 间隔单位 1天2周3月4年
     */
    private int intervalUnit;

    /**
     * 每天发送时间
     */
    private int intervalDay;

    /**
     * 提醒内容
     */
    private String remindContent;

    /**
     * 提醒标识 0没有提醒 1提前提醒
     */
    private int remindSign;

    /**
     * 是否提醒自己  0不提醒  1提醒
     */
    private int remindSelf;

    /**
     * 是否提醒患者  0不提醒  1提醒
     */
    private int remindPatient;

    /**
     * 提前提醒间隔
     */
    private int aheadNum;

    /**
     * 提前提醒间隔单位
     */
    private int aheadUnit;


    /**
     * 创建日期
     */
    private String createDate;

    /**
     * 最后修改时间
     */
    private String lastModify;

	/**
	 * 计划步骤id
	 */
	private int planNodeId;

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

    public int getPlanCreator() {
        return planCreator;
    }

    public void setPlanCreator(int planCreator) {
        this.planCreator = planCreator;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    /**
     * Returns the stored Date object itself, so changing it afterwards alters this plan and its
     * equals and hashCode results.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stores the caller's Date reference as is. Later changes to that Date show up in this plan.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getIntervalNum() {
        return intervalNum;
    }

    public void setIntervalNum(int intervalNum) {
        this.intervalNum = intervalNum;
    }

    public int getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(int intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public int getIntervalDay() {
        return intervalDay;
    }

    public void setIntervalDay(int intervalDay) {
        this.intervalDay = intervalDay;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    /**
     * An int here (0 no reminder, 1 early reminder), whereas FollowModulePlan keeps remindSign as
     * a Boolean. Moving values between the two needs an explicit mapping.
     */
    public int getRemindSign() {
        return remindSign;
    }

    public void setRemindSign(int remindSign) {
        this.remindSign = remindSign;
    }

    public int getRemindSelf() {
        return remindSelf;
    }

    public void setRemindSelf(int remindSelf) {
        this.remindSelf = remindSelf;
    }

    public int getRemindPatient() {
        return remindPatient;
    }

    public void setRemindPatient(int remindPatient) {
        this.remindPatient = remindPatient;
    }

    public int getAheadNum() {
        return aheadNum;
    }

    public void setAheadNum(int aheadNum) {
        this.aheadNum = aheadNum;
    }

    public int getAheadUnit() {
        return aheadUnit;
    }

    public void setAheadUnit(int aheadUnit) {
        this.aheadUnit = aheadUnit;
    }

    /**
     * Stored as a String here, while FollowSchedule keeps createDate and lastModify as Date.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * 按计划类型、起止时间、标题、间隔和提醒设置比较
     */
    @Override
    public boolean equals(Object o) {
        // The same reference short-circuits before any field is compared.
        if(this == o){
            return true;
        }
        // An exact class check rather than instanceof, so a subclass instance never equals a
        // FollowPlan. It also rejects null.
        if(o != null && o.getClass() == FollowPlan.class){
            FollowPlan plan = (FollowPlan)o;
            // planId, the doctor ids, remindSelf, remindPatient and all public fields are ignored,
            // so plans for different doctors can be equal. startDate, endDate,
            // planTitle and remindContent may be null.
            return plan.planType == this.planType && Objects.equals(plan.startDate, this.startDate) && Objects.equals(plan.endDate, this.endDate) && Objects.equals(plan.planTitle, this.planTitle) && plan.intervalNum == this.intervalNum
                    && plan.intervalUnit == this.intervalUnit && plan.intervalDay == this.intervalDay && Objects.equals(plan.remindContent, this.remindContent) && plan.remindSign == this.remindSign &&
                    plan.aheadNum == this.aheadNum && plan.aheadUnit == this.aheadUnit;
        }
        // Reached for null or for any object whose class is not exactly FollowPlan.
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal plans give equal hashes. A plan held
        // in a HashSet or used as a HashMap key must not have these fields changed while stored,
        // or lookups miss it.
        return Objects.hash(planType, startDate, endDate, planTitle, intervalNum, intervalUnit, intervalDay,
                remindContent, remindSign, aheadNum, aheadUnit);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Starts at 1, unlike the other int fields here, which start at 0.
     */
    public int followMethod=1;
    public String teamPlanId;
    public String formId;
    public String articleId;
    /**
     * Reuses FollowModulePlan's ExtraMap, so attachment flags and lists have the same shape as on
     * a module plan.
     */
    public FollowModulePlan.ExtraMap extraMap;
    public boolean planEditable;
    /**
     * 进度状态
     */
    public int progressStatus;
    public String fromType;
    public int moduleId;
    public int mid;
    public String articleInfo;
    public String formInfo;
    public int appointRecordId;
    public String title;
    public boolean ifHaveEnclosure;
    public String statusText;
    public int sendNow;
    public int needImage;

    /**
     * 动态表单和宣教
     */

    public ArrayList<ExtraEntity> extraEntity;

    /**
     * Same shape as FollowModulePlan.ExtraEntity but a distinct class, so one cannot be assigned
     * to the other. Its tag uses FollowModulePlan.ExtraType, not the ExtraType declared below.
     */
    public static class ExtraEntity implements Serializable {
        public FollowModulePlan.ExtraType mType;
        public String title;
        public String id;
    }
    /**
     * Like ExtraEntity, but with no type tag.
     */
    public static class FormAndArticleEntity implements Serializable {
        public String title;
        public String id;
    }
    /**
     * Same constants in the same order as FollowModulePlan.ExtraType, but a separate enum.
     * Converting between them needs a mapping by name or ordinal.
     */
    public enum ExtraType {
        /**
         * 表单
         */
        Form,
        /**
         * 宣教
         */
        Article,
        /**
         * 图片
         */
        Image
    }
}
