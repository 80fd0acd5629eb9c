/*
 * Serializable bean for one comment record, holding ids, times, text, gender, user name and status
 * values, all as private strings behind plain getter and setter pairs.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class CommentsModel implements Serializable {

    /**
     * Every field, ids included, is a String, so numeric ids are held as text and no parsing or
     * validation happens here.
     */
    private String id;

    private String aid;//文章id

    private String doctorid;

    /**
     * addtime and adddate are separate strings with no link between them; setting one leaves the
     * other as it was.
     */
    private String addtime;//添加时间

    private String patientid;
    private String commenttext;
    private String gender;
    private String username;
    private String pubver;
    /**
     * stats is a string, not a number; any allowed values are decided by whatever fills it.
     */
    private String stats;
    private String adddate;

    /**
     * Accessors read and write the field directly with no defaults, so an unset field returns
     * null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getCommenttext() {
        return commenttext;
    }

    public void setCommenttext(String commenttext) {
        this.commenttext = commenttext;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPubver() {
        return pubver;
    }

    public void setPubver(String pubver) {
        this.pubver = pubver;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }
}
