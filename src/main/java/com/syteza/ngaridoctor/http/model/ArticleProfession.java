/*
 * Holds one profession category as public fields: its code, display text, parent code, edition,
 * item count and icon, with no behaviour.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class ArticleProfession implements Serializable {
    public String professionCode;//医生类型编码
    public String professionText;//科室名字
    public String parentCode;//父类型编码
    public String edition;
    public int items;
    public String organProfessionText;
    public String icon;
}
