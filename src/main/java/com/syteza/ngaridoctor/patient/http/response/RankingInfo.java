package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;

public class RankingInfo implements Serializable {
    public long id;//主键
    public int organId;//机构编号
    public String rankCode;//所属排行榜编码
    public int departmentId;//部门编号
    public int userId;//用户编号
    public Doctor doctor;//医生
    public int ranking;//排名
    /**
     * rankingStatus and status are separate codes. This one says how the user got onto the list,
     * and status gives the review state.
     */
    public int rankingStatus;//榜单状态 0:无推荐/未上榜 1:自主创建 2：推荐上榜 3:医生协助 4:接受患者投票
    public int thumbsUpNum;//点赞数量
    public int rankingType;//榜单类型（1：好友 2：科室 3：全院）
    public String rankingTypeName;//榜单名称
    public String doctorName;//医生姓名
    /**
     * configCoce is an int, while configCode carries the rule code as a String.
     */
    public int configCoce;//HOT_POINT、COLD_POINT、FRIEND_LIMIT、DEPARTMENT_LIMIT、ORGAN_LIMIT
    public int currentScore;//当前积分
    public int status;//状态， 0:待审核 1:审核通过 2:退回 3:冻结本月榜单
    public String configCode;//排行榜规则编码
    public boolean isThumbsUp;//是否已点赞
}
