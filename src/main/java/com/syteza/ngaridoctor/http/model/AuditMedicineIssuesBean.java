/*
 * Holds one issue tied by id to a medicine and a recipe, as public fields. lvl and lvlCode are
 * stored separately, and neither is derived from the other.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class AuditMedicineIssuesBean implements Serializable {
    public int issueId;
    public int medicineId;
    public String detail;
    public String lvl;//问题级别Big,Normal,Small,None
    public String lvlCode;//问题级别编号
    public String lastModify;
    public int recipeId;
    public String createTime;
    public int logicalDeleted;
    public String title;

}
