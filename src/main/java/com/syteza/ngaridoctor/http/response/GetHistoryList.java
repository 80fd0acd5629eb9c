/*
 * Describes one assessment record as strings for ids, names, score, phone, times, feedback,
 * addresses and save table, plus int assessType and appType.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class GetHistoryList implements Serializable {

    /**
     * Fixes the version of the serialized form; changing it breaks loading instances serialized
     * before.
     */
    private static final long serialVersionUID = -5096379031503661234L;
    public String assessId;
    public String assessResRefId;
    public String assessHisId;
    public String htmlAddress;
    public String assessName;
    public String doctId;
    public String userId;
    public String score;
    public String phone;
    public String createTime;
    public int assessType;
    public String assessPostersImage;
    public String assessFeedback;
    public String fillType;
    public String name;
    public String pName;
    public String docName;
    public String createDate;
    public String appId;
    public String saveTable;
    public String hospitalName;

    public int appType;

}
