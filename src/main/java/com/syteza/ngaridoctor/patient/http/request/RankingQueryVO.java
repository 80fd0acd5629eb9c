package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

/**
 * Integer fields start as null; start is 0, limit is 10 and thumbsUpFlag is true.
 */
public class RankingQueryVO implements Serializable {
    public Integer userId;//用户编号
    public Integer organId;//机构编号
    public Integer department;//部门编号
    public Integer rankingType;//排行榜类型（1：好友 2：科室 3：全院）

    public String rankingCode;//排行榜编码
    public int start;//表示从第几页开始查询，从0开始
    public int limit=10;//每页条数
    public boolean thumbsUpFlag=true;//按点赞数查询
}
