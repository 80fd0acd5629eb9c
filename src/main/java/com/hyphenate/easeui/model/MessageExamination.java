/*
 * Serializable record that ties a patient's visit card and identity to one examination report, its
 * item, category, date and numbers.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class MessageExamination implements Serializable {
    public String fileId;

    /**
     * 就诊卡号
     */
    public String cardID;

    /**
     * 就诊类型
     */
    public String cardType;

    /**
     * 就诊机构号
     */
    public String cardOrgan;
    /**
     * 患者姓名
     */
    public String mpiName;
    /**
     * 患者ID
     */
    public String mpiID;

    /**
     * 开单机构名
     */
    public String organID;
    /**
     * 项目名称
     */
    public String testItemName;

    /**
     * 	检查单个号
     */
    public String reportID;
    /**
     * 	检查分类
     */
    public String rePortType;
    /**
     * 	检查日期
     */
    public String rePortDate;

    /**
     * 报告编号
     */
    public String reportSeq;

    /**
     * Unlike the other id fields, this one is an int, so it defaults to 0 when absent.
     */
    public int labReportId;

}
