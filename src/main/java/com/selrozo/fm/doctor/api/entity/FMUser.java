/*
 * Serializable user record with public mutable fields; its doctor field nests an FMDoctor, which
 * is serialized together with the user.
 */
package com.selrozo.fm.doctor.api.entity;

import java.io.Serializable;

public class FMUser implements Serializable {
    public Long id;
    public Long appID;
    public String mobile;
    public Long _3partID;
    public String authVersion;
    public Integer roleMode;
    public FMDoctor doctor;
    public Integer activity;
    public String createDate;
    public String lastModify;
}
