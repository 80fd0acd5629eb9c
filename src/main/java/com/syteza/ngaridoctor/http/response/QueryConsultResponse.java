/*
 * Holds one doctor's consultation settings: status codes and prices for online, appointment and
 * patient transfer consultation, transfer and meet clinic status codes, an interval, a day count
 * and seven start/end time pairs. Every field is private and reached only through its setter and
 * getter, which copy the value without any check. Prices are doubles, so a decimal amount such as
 * 0.1 is held as the nearest binary value, not exactly.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class QueryConsultResponse implements Serializable {
    /**
     * 所属医生id
     **/
    private int doctorId;
    /**
     * 在线咨询状态
     **/
    private int onLineStatus;
    /**
     * 在线咨询价格
     **/
    private double onLineConsultPrice;
    /**
     * 预约咨询是否开通
     **/
    private int appointStatus;
    /**
     * 预约咨询价格
     **/
    private double appointConsultPrice;
    /**
     * 转诊状态
     **/
    private int transferStatus;
    /**
     * 会诊状态
     **/
    private int meetClinicStatus;
    /**
     *患者转诊
     */
    private int patientTransferStatus;
    /**
     * 患者转诊价格
     */
    private double patientTransferPrice;
    /**
     * No unit is recorded for intervalTime; any int, zero or negative included, is stored as
     * given.
     */
    private int intervalTime;
    /**
     * appointDays is a plain int with no bounds check in its setter, so a negative count is kept
     * like any other.
     */
    private int appointDays;
    /**
     * The seven start/end pairs, numbered 1 to 7, live in separate fields rather than an array, so
     * code that walks them must call each getter by name. They are strings that are never parsed
     * here, so their format is whatever the sender supplied.
     */
    private String startTime1;
    private String endTime1;
    private String startTime2;
    private String endTime2;
    private String startTime3;
    private String endTime3;
    private String startTime4;
    private String endTime4;
    private String startTime5;
    private String endTime5;
    private String startTime6;
    private String endTime6;
    private String startTime7;
    private String endTime7;

    /**
     * Each setter stores its argument unchanged: there is no range check, and the string setters
     * accept null.
     */
    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setOnLineStatus(int onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    /**
     * Since prices are primitive doubles, 0.0 is both the unset default and a legitimate price,
     * and the two cannot be told apart after reading.
     */
    public void setOnLineConsultPrice(double onLineConsultPrice) {
        this.onLineConsultPrice = onLineConsultPrice;
    }

    public void setAppointStatus(int appointStatus) {
        this.appointStatus = appointStatus;
    }

    public void setAppointConsultPrice(double appointConsultPrice) {
        this.appointConsultPrice = appointConsultPrice;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setMeetClinicStatus(int meetClinicStatus) {
        this.meetClinicStatus = meetClinicStatus;
    }

    public void setPatientTransferStatus(int patientTransferStatus) {
        this.patientTransferStatus = patientTransferStatus;
    }

    /**
     * patientTransferPrice follows the same rule: reading 0.0 may mean no price was ever set.
     */
    public void setPatientTransferPrice(double patientTransferPrice) {
        this.patientTransferPrice = patientTransferPrice;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setAppointDays(int appointDays) {
        this.appointDays = appointDays;
    }

    /**
     * Setting startTime1 leaves endTime1 alone; nothing keeps a pair complete or checks that start
     * comes before end.
     */
    public void setStartTime1(String startTime1) {
        this.startTime1 = startTime1;
    }

    public void setEndTime1(String endTime1) {
        this.endTime1 = endTime1;
    }

    public void setStartTime2(String startTime2) {
        this.startTime2 = startTime2;
    }

    public void setEndTime2(String endTime2) {
        this.endTime2 = endTime2;
    }

    public void setStartTime3(String startTime3) {
        this.startTime3 = startTime3;
    }

    public void setEndTime3(String endTime3) {
        this.endTime3 = endTime3;
    }

    public void setStartTime4(String startTime4) {
        this.startTime4 = startTime4;
    }

    public void setEndTime4(String endTime4) {
        this.endTime4 = endTime4;
    }

    public void setStartTime5(String startTime5) {
        this.startTime5 = startTime5;
    }

    public void setEndTime5(String endTime5) {
        this.endTime5 = endTime5;
    }

    public void setStartTime6(String startTime6) {
        this.startTime6 = startTime6;
    }

    public void setEndTime6(String endTime6) {
        this.endTime6 = endTime6;
    }

    public void setStartTime7(String startTime7) {
        this.startTime7 = startTime7;
    }

    public void setEndTime7(String endTime7) {
        this.endTime7 = endTime7;
    }


    /**
     * Each getter returns the stored field directly; a field whose setter was never called reads
     * as 0, 0.0 or null.
     */
    public int getDoctorId() {
        return doctorId;
    }

    public int getOnLineStatus() {
        return onLineStatus;
    }

    public double getOnLineConsultPrice() {
        return onLineConsultPrice;
    }

    public int getAppointStatus() {
        return appointStatus;
    }

    public double getAppointConsultPrice() {
        return appointConsultPrice;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public int getMeetClinicStatus() {
        return meetClinicStatus;
    }

    public int getPatientTransferStatus() {
        return patientTransferStatus;
    }

    public double getPatientTransferPrice() {
        return patientTransferPrice;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getAppointDays() {
        return appointDays;
    }

    public String getStartTime1() {
        return startTime1;
    }

    public String getEndTime1() {
        return endTime1;
    }

    public String getStartTime2() {
        return startTime2;
    }

    public String getEndTime2() {
        return endTime2;
    }

    public String getStartTime3() {
        return startTime3;
    }

    public String getEndTime3() {
        return endTime3;
    }

    public String getStartTime4() {
        return startTime4;
    }

    public String getEndTime4() {
        return endTime4;
    }

    public String getStartTime5() {
        return startTime5;
    }

    public String getEndTime5() {
        return endTime5;
    }

    public String getStartTime6() {
        return startTime6;
    }

    public String getEndTime6() {
        return endTime6;
    }

    public String getStartTime7() {
        return startTime7;
    }

    public String getEndTime7() {
        return endTime7;
    }


}
