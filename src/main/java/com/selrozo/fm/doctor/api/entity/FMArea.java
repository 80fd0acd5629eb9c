/*
 * Serializable area record with public mutable fields; UrlBuilder.buildQuery reads its areaName
 * and id and stores it as AppConfig.currentArea.
 */
package com.selrozo.fm.doctor.api.entity;

import java.io.Serializable;

public class FMArea implements Serializable {
    public Long id;
    public Long parentID;
    public String locationName;
    public String areaCode;
    public String areaName;
    public String innerCode;
    public Integer level;
    public Integer childCount;
    public Integer activity;
    public String charIndex;
    public String createDate;
    public String lastModify;
}
