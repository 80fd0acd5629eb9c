/*
 * Describes the slots of one doctor on one work date. It has the same organ, department, count,
 * price, work type, source level and clinic-source fields as AppointResource, plus a start time, a
 * week label and a second clinic-type text. All state is set through setters after the implicit
 * no-argument constructor, and no method derives one field from another.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the stream identifier is computed from the
 * class structure and changes with any change to its fields or methods.
 */
public class AppointSourceDate implements Serializable {
    private int oragnID;// 医疗机构编号(内码)
    private String professionCode;// 科室编码
    private String professionName;//科室名称
    private int doctorID;// 医生编号(内码)
    private String workDate;// 出诊日期 格式为yyyy-MM-dd
    /**
     * Stored as given; nothing here checks the count against zero or lowers it.
     */
    private int sourceNum;// 号源数目
    private double price;// 价格
    private int workType;// 出诊类别
    private int sourceLevel;// 号源级别
    private int cloudClinic;// 三方就诊 0 医院号源 1三方号源
    private String workTypeText;
    private String sourceLevelText;
    private String oragnIDText;
    /**
     * cloudClinicText and cloudClinicTypeText are two separate strings. Neither is filled from
     * cloudClinic or from each other.
     */
    private String cloudClinicText;
    /**
     * startTime and week are free text with no parsing. week is not computed from workDate, so a
     * caller who changes the date must update the week too.
     */
    private String startTime;
    private String week;
    private String cloudClinicTypeText;

    public void setOragnID(int oragnID) {
        this.oragnID = oragnID;
    }

    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setDoctorID(int doctorID) {
        this.doctorID = doctorID;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public void setSourceNum(int sourceNum) {
        this.sourceNum = sourceNum;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    public void setCloudClinic(int cloudClinic) {
        this.cloudClinic = cloudClinic;
    }

    public void setWorkTypeText(String workTypeText) {
        this.workTypeText = workTypeText;
    }

    public void setSourceLevelText(String sourceLevelText) {
        this.sourceLevelText = sourceLevelText;
    }

    public void setOragnIDText(String oragnIDText) {
        this.oragnIDText = oragnIDText;
    }

    public void setCloudClinicText(String cloudClinicText) {
        this.cloudClinicText = cloudClinicText;
    }

    public int getOragnID() {
        return oragnID;
    }

    public String getProfessionCode() {
        return professionCode;
    }

    public String getProfessionName() {
        return professionName;
    }

    public int getDoctorID() {
        return doctorID;
    }

    public String getWorkDate() {
        return workDate;
    }

    public int getSourceNum() {
        return sourceNum;
    }

    public double getPrice() {
        return price;
    }

    public int getWorkType() {
        return workType;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public int getCloudClinic() {
        return cloudClinic;
    }

    public String getWorkTypeText() {
        return workTypeText;
    }

    public String getSourceLevelText() {
        return sourceLevelText;
    }

    public String getOragnIDText() {
        return oragnIDText;
    }

    public String getCloudClinicText() {
        return cloudClinicText;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getCloudClinicTypeText() {
        return cloudClinicTypeText;
    }

    /**
     * Overwrites only cloudClinicTypeText; cloudClinicText keeps its own value.
     */
    public void setCloudClinicTypeText(String cloudClinicTypeText) {
        this.cloudClinicTypeText = cloudClinicTypeText;
    }
}
