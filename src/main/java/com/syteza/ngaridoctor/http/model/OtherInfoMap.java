/*
 * Holds link, image and text data for one info item; the seven-argument constructor fills wxUrl
 * through title, and the no-argument one leaves every field unset.
 */
package com.syteza.ngaridoctor.http.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes these seven properties first, in this order; golink and isvideo are not listed
 * and follow after them.
 */
@JsonPropertyOrder({"wxUrl", "msgUrl", "otherUrl", "infoId", "imgUrl", "desc", "title"})
public class OtherInfoMap implements Serializable {
    public OtherInfoMap(String wxUrl, String msgUrl, String otherUrl, String infoId, String imgUrl, String desc, String title) {
        this.wxUrl = wxUrl;
        this.msgUrl = msgUrl;
        this.otherUrl = otherUrl;
        this.infoId = infoId;
        this.imgUrl = imgUrl;
        this.desc = desc;
        this.title = title;
    }
    public OtherInfoMap() {
    }
    // The constructor does not set golink or isvideo, so they stay null and zero unless assigned.
    public String golink;
    public int isvideo; // 是否是否视频(不是：0，是：1)
    public String wxUrl;
    public String msgUrl;	//本地链接
    public String otherUrl;	//其他链接
    public String infoId;
    public String imgUrl;
    public String desc;
    public String title;
}
