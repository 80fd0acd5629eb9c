package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;

/**
 * 推荐排行榜
 */
public class Feedback implements Serializable {
    public int feedbackId;//主键
    public int doctorId;//推荐人编号
    public Doctor doctor;//推荐用户

    public int userId;//被推荐用户编号>>医生编号
    /**
     * userType holds its codes as strings, so compare it with "1", not with the int 1.
     */
    public String userType;//被推荐人类型（"0": HOSPITAL, "1": DOCTOR_MEMBER, "2": APP_USER_MEMBER）

    public String mpiid;//个人信息编号

    public String serviceId;//推送的消息服务编号
    public int evaluationType;//评价类型(0、未评价， 1、好评 ,2、中评, 3、差评)
    public String evaDate;//评价时间
    public int good;//评价描述(0，无描述，1、如实描述，2、有帮助，3、速度快，4、态度好)
    public int thumbsUpNUM;//点赞数量

    /**
     * serviceType is also a string code, while evaluationType and feedbackType are ints.
     */
    public String serviceType;//服务类型（"1: REQUESTCONSULT_SERVICE, 2: REQUESTREGISTER_SERVICE）
    public String serviceTypeText;//消息提示
    public int feedbackType;//排行榜类型（1：好友 2：科室 3：全院）
    public String feedbackTypeText;//排行榜提示
    public String statusText;//状态提示
}
