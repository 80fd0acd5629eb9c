package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * 问候语
 */
public class DoctorTheme implements Serializable {
    public long id;
    public int doctorId;//医生编号
    public String doctorName;//医生姓名
    public int organId;//所属机构
    public String organName;//所属机构名称
    public String theme;//主题
    public int picId;//图片编号
    public String picUrl;//图片路径
    public String remark;//备注
    public int status;//状态
    /**
     * totalNum is a String, unlike the int ids here, so parse it before doing arithmetic.
     */
    public String totalNum;//排行榜上赠送数量
}
