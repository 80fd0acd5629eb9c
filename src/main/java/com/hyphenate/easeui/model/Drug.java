package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * Drug entry. Coded fields such as usePathways and usingRate pair with readable text in their Text
 * fields.
 */
public class Drug implements Serializable {
    public int drugId; //ID			主键ID
    public String drugSpec;//规格  表示一个药品规格的,区别药品定价单位的要求  例: 0.25g
    public String drugName; //名称

    public String saleName; //商品名称

    public String allPyCode; //所有拼音简码,如"ZY"  例: 可左氧氟沙星XZYFSXH

    public String pyCode; //拼音简码,如"ZJ"  例:KZYFSXH

    public String indications; //适应症

    public double useDose; //单次用量 (只要包括在有效数字内的才算有效))    例: 0.5
    public String useDoseUnit; //单次用量单位

    public String usePathways;  //用法代码
    public String usePathwaysText; //用法

    public String usingRate;//频次代码
    public String usingRateText;

    public double price1;

    public double price2;

    public String unit; //单位

    public int pack;  //包装数量

    public int drugType;

    public String drugTypeText; //药品类型

    public String drugClass;//药品分类

    public String drugClassText; //药品分类

    public int status; //状态 0： 禁用 1：启用


    public String statusText;


    public String lastModify; //操作人名称


    /**
     * Creation time is a plain String. No date parsing happens here.
     */
    public String createDt;  //	创建时间

    public String producer; //厂家


}
