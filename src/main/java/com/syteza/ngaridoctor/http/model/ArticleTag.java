/*
 * Holds one article tag as public fields: its id and text, the parent profession and profession
 * code with their texts, type, status, edition and item count.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class ArticleTag implements Serializable {
    public String tagid;//标签ID
    public String tagText;//标签名字
    public String parentProfession;//父类型
    public String edition;
    public int items;
    public String professionCode;
    public String tagType;
    public String parentProfessionText;
    public String professionCodeText;
    public String tagStatus;
}
