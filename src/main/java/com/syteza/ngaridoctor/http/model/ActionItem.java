/*
 * Holds one action item's data as public fields with no logic. Every field is a String, int or
 * boolean, so Java serialization of it needs nothing extra.
 */
package com.syteza.ngaridoctor.http.model;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

/**
 * 首页功能项
 *
 */
public class ActionItem implements Serializable {
    public String title;
    //icon resId
    @DrawableRes
    public int icon;

    public String iconUrl;

    //点击url
    public String boxLink;
    public String boxTxt;
    public String boxIcon;
    public String linkType;
    public String linkTypeText;
    public String configType;
    public String configTypeText;
    public String configId;
    public String creatDate;
    public String lastModify;
    //是否是常用
    public boolean used;
    //是否选中
    public boolean isChecked;
    public int latexId;
    public int tempId;
    public int orderNum;
    public int level;
    public ActionItem() {
    }

    public ActionItem(String title, @DrawableRes int icon, String boxLink) {
        this.title = title;
        this.icon = icon;
        this.boxLink = boxLink;
    }

}
