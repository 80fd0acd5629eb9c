/*
 * Carries one group of bookable slots for a doctor on a work date. It holds the organ, department
 * code and name, slot count, price, work type, source level and a remote-clinic code, plus four
 * display strings paired with those codes. There is only the implicit no-argument constructor, so
 * every field starts at 0, 0.0 or null and is filled through setters.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 预约资源
 */
public class AppointResource implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class structure.
     * Adding or renaming any field or method changes it, and previously serialized instances then
     * no longer deserialize.
     */
    private int oragnID;// 医疗机构ID
    private String professionCode;// 科室编码
    private String professionName;//科室名称
    private int doctorID;// 内码
    private String workDate;// 出诊日期 格式为yyyy-MM-dd
    /**
     * A plain int with no bound enforced; a negative count is stored as given.
     */
    private int sourceNum;// 预约资源数
    private double price;// 价格
    private int workType;// 出诊类别
    private int sourceLevel;// 号源级别
    private int cloudClinic;// 是否远程就诊
    /**
     * The Text fields are independent of the codes they describe: setWorkType does not change
     * workTypeText, so a caller has to set both together.
     */
    private String workTypeText;// 出诊类别
    private String sourceLevelText;// 号源级别
    private String oragnIDText;
    private String cloudClinicText;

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

    /**
     * Stored as a double, so decimal amounts are not held exactly.
     */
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
}
