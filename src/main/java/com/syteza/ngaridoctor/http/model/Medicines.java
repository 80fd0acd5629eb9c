/*
 * Public-field record of one medicine entry with recipeId, status flags and audit issues; times
 * are plain strings that are not parsed.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

public class Medicines implements Serializable {
    public String lastModify;
    public List<AuditMedicineIssuesBean> auditMedicineIssues;
    public String createTime;
    public int status;
    public String code;
    public int recipeId;
    public int logicalDeleted;
    public int id;
    public String remark;
    public String name;
}
