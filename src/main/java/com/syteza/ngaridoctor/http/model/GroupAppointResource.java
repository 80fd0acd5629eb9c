/*
 * Describes appointment sources for one profession at one organ: a profession code and name, the
 * organ's id and name, and a list of per-date sources. Setters and getters only store and return
 * values; oragnID defaults to zero, and the strings and list default to null.
 */
package com.syteza.ngaridoctor.http.model;

import java.util.List;

public class GroupAppointResource {
    private String professionCode;
    private int oragnID;
    private String professionName;
    private String organName;
    /**
     * The getter returns this same list reference, so changes made through it affect this object.
     */
    private List<AppointSourceDate> dateSource;

    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    public void setOragnID(int oragnID) {
        this.oragnID = oragnID;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public void setDateSource(List<AppointSourceDate> dateSource) {
        this.dateSource = dateSource;
    }

    public String getProfessionCode() {
        return professionCode;
    }

    public int getOragnID() {
        return oragnID;
    }

    public String getProfessionName() {
        return professionName;
    }

    public String getOrganName() {
        return organName;
    }

    public List<AppointSourceDate> getDateSource() {
        return dateSource;
    }
}
