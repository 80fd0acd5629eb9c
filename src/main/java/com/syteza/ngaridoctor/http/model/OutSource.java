/*
 * Describes appointment sources of one doctor at an outside organ: organ and doctor ids with
 * names, the appointment department's code and name, the clinic address, and a list of appointment
 * sources. Fields are public yet also have setters and getters that only store and return them, so
 * direct field access and accessor calls read and write the same values. Ints start at zero and
 * the rest at null.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.AppointSource;

import java.util.List;

public class OutSource {
    public int organId;	//机构Id
    public String organName;	//机构名称
    public int doctorId;	//医生Id
    public String doctorName;	//医生名称
    public String appointDepartCode;	//预约科室编码
    public String appointDepartName;	//预约科室名字
    public String clinicAddr;	//看诊地址
    /**
     * setAppointSource and getAppointSource both pass the same list reference through without
     * copying, so changes to the list are visible on both sides.
     */
    public List<AppointSource> appointSource;
    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setClinicAddr(String clinicAddr) {
        this.clinicAddr = clinicAddr;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setAppointDepartCode(String appointDepartCode) {
        this.appointDepartCode = appointDepartCode;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public void setAppointSource(List<AppointSource> appointSource) {
        this.appointSource = appointSource;
    }

    public int getOrganId() {
        return organId;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getClinicAddr() {
        return clinicAddr;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAppointDepartCode() {
        return appointDepartCode;
    }

    public String getOrganName() {
        return organName;
    }

    public List<AppointSource> getAppointSource() {
        return appointSource;
    }
}
