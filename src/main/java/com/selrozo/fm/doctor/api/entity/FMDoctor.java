/*
 * Serializable doctor record with public mutable fields; FMUser nests one in its doctor field, so
 * it is serialized along with the user.
 */
package com.selrozo.fm.doctor.api.entity;

import java.io.Serializable;

public class FMDoctor implements Serializable {
    public Long id;
    public Long userID;
    public String fullName;
    public String title;
    public String department;
    public Long orgID;
    public String orgName;
    public Integer activity;
    public String createDate;
    public String lastModify;
}
