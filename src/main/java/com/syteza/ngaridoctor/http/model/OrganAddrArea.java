/*
 * Holds an organ's address area together with display texts for its admin area, status, type,
 * grade and bank. city and cityText are public fields that callers read and write directly. The
 * other fields are private and reached only through setters and getters that store and return them
 * unchanged. organId defaults to zero and every String field to null.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class OrganAddrArea implements Serializable {
    /**
     * These two fields have no accessors, unlike the private fields below.
     */
    public String city;
    public String cityText;
    private int organId;
    private String addrArea;
    private String adminAreaText;
    private String addrAreaText;
    private String statusText;
    private String typeText;
    private String gradeText;
    private String bankText;

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setAddrArea(String addrArea) {
        this.addrArea = addrArea;
    }

    public void setAdminAreaText(String adminAreaText) {
        this.adminAreaText = adminAreaText;
    }

    public void setAddrAreaText(String addrAreaText) {
        this.addrAreaText = addrAreaText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setGradeText(String gradeText) {
        this.gradeText = gradeText;
    }

    public void setBankText(String bankText) {
        this.bankText = bankText;
    }

    public int getOrganId() {
        return organId;
    }

    public String getAddrArea() {
        return addrArea;
    }

    public String getAdminAreaText() {
        return adminAreaText;
    }

    public String getAddrAreaText() {
        return addrAreaText;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getGradeText() {
        return gradeText;
    }

    public String getBankText() {
        return bankText;
    }

}
