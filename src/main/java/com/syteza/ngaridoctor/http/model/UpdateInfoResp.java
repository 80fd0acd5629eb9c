/*
 * Public-field app update info; the versions, date and md5 are plain strings that nothing here
 * parses or compares.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * APP更新
 */
public class UpdateInfoResp implements Serializable {

    public String version;
    public String updateDate;
    public String minVersion;
    public int updateStrategy;
    public String updateContent;
    public String md5;
    public String prgAddress;
    public int strategyInterval;
}
