/*
 * Public-field appointment record holding the work date and times as strings, the organ,
 * department and doctor, a clinic price, and the accepting doctor, organ and department.
 */
package com.syteza.ngaridoctor.http.model;

//预约信息
public class RecordInfo {
    public String workDate;
    public String startTime;
    public String endTime;
    public int organId;
    public String organIdText;
    public String appointDepartId;
    public String appointDepartName;
    public int doctorId;
    public double clinicPrice;
    public String doctorIdText;
    public int acceptsDoctor;
    public String acceptsDoctorText;
    public String acceptsOrgan;
    public String acceptsOrganText;
    public String acceptsDepartName;
}
