package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.FollowSchedule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 随访模板
 */
public class FollowQueryServiceFindByMpiIdResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * The fields sit at the top level with no code/body wrapper. fromType defaults to 0 if the key
     * is missing.
     */
    public int fromType;
    /**
     * 是否可以编辑随访计划
     */
    public boolean planEditable;
    /**
     * 是否通过 1 科室无权限  2 医生创建  3 医生不是主任 4没有主任 5 模板没有草稿
     */
    public int remindSelf;
    /**
     * 向病人提醒模块开关  1开0关
     */
    public int remindPatient;

    /**
     * 签名类型 1 个人签名 2 电子签名 0 无
     */
    public int remindSign;
    /**
     * 执行周期列表
     */
    public ArrayList<FollowSchedule> followScheduleList;
}
