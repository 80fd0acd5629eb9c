/*
 * Serializable organization record; UrlBuilder.buildQuery reads its orgName and id and stores it
 * as AppConfig.currentOrg.
 */
package com.selrozo.fm.doctor.api.entity;

import java.io.Serializable;

public class FMOrg implements Serializable {
    public Long id;
    public String orgName;
    public Long appID;
    public Long areaID;
    public String _3partID;
    public String summary;
    public Long sortIndex;
    public Integer activity;
    public String createDate;
    public String lastModify;
}
