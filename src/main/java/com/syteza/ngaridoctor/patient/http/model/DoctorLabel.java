package com.syteza.ngaridoctor.patient.http.model;

import java.io.Serializable;

/**
 * des: 图文定制 > 所属医生
 */
public class DoctorLabel implements Serializable {
    /**
     * doctorId is a String here, unlike the int ids elsewhere.
     */
    public String doctorId;//医生编号
    public String name;//医生姓名
}
