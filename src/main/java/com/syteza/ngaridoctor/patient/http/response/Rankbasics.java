package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * 榜单基础类型表
 */

public class Rankbasics implements Serializable {

    public int id;//主键
    public String rankCode;
    public int organId;//机构编码
    public int rankType;//排行榜类型  1.医生排行榜|2.患者排行榜（领取健康卡）
    public String rankName;//榜单类型（好友排行榜，科室好友榜，院内好友榜）
    public String createTime;//创建时间
    public String lastModify;//最后修改时间
    public boolean logicalDeleted;
    public int status;
    /**
     * This is held as a boolean, so the 1/0 described here is read as true/false.
     */
    public boolean rankLimit;//有无排行榜的限制  1有限制（一个医生只能创建一个排行榜），0无限制
}
