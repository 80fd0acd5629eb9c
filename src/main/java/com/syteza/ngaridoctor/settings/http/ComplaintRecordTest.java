/*
 * Serializable complaint record whose fields all start with fixed values, such as evaluation id
 * 253 and doctor 1425.
 */
package com.syteza.ngaridoctor.settings.http;

import java.io.Serializable;

public class ComplaintRecordTest implements Serializable {

    public int evaluationMasterId = 253;//评论id
    public int type = 3;//投诉类型
    public String content = "ddd";//内容
    public int doctorId = 1425;//医生id
    public String reason = "ddd";//原因
    public int status = 2;//状态
}
