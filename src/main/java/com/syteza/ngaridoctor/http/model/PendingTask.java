package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID. Int fields read 0 when unset and strings read
 * null.
 */
public class PendingTask implements Serializable {
    public int id;	//主键
    public int pageBussType;	//行为类别
    public int grade;	//优先级
    public int targetDoctorId;	//目标医生
    /**
     * requestTime and showDate are plain strings; nothing here parses or checks their format.
     */
    public String requestTime;	//创建时间
    public int status;	//处理状态
    public int doctorId;	//请求医生

    public String mpiId;	//患者mpiId
    public int bussType;	//业务类型
    public int bussId;	//业务ID
    public String patientName; //患者名字
    public String patientSex; //患者性别
    public String patientBirthday; //患者生日
    public String pageBussTypeText; //行为类别中文
    public String showDate; //请求时间
    public String patientType;//患者分类
    public int teamFlag;
    public String info;
}
