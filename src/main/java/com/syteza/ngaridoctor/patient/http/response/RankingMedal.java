package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * 徽章
 */
public class RankingMedal implements Serializable {
    public int id;
    public int userId;//用户编号
    public String medalCode;//徽章编码
    public int medalSum;//徽章数量
    public int medalNum;
    public int rankType;//所属排行榜类型 （1：好友 2：科室 3：全院）
    public String rankCode;//所属排行榜
    public String createTime;//创建时间
    public String lastModify;//最后修改时间
    public int status;//状态(0:已撤销，1：有效 2：已领取 3:已翻新)
    public boolean logicalDeleted;//逻辑删除标志
    /**
     * This nests the medal definition, which carries the same medalCode plus its name and image.
     */
    public RankingmedalEntity rankingmedal;//徽章实体

    /**
     * This is a non-static inner class, so an instance is tied to an enclosing RankingMedal and
     * must be created through one.
     */
    public class RankingmedalEntity implements Serializable {
        public int id;
        public String medalCode;//徽章编码
        public String medalName;//徽章名称
        public int createURT;//创建途径（ROUTINE/常规途径，PLANT/活动，SCRAP/报废途径,Activity/活动途径）
        public String createTime;//创建时间
        public String lastModify;//最后修改时间
        public int status;//状态 0.无效 1.有效
        public boolean logicalDeleted;//逻辑删除标志
        public String medalUrl;//徽章图片地址
    }
}
