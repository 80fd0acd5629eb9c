/*
 * Holds the display data of one chat user: a username fixed at construction, plus a nick, avatar,
 * gender and two id strings that can be changed later, and two public fields that callers use
 * directly.
 */
package com.hyphenate.easeui.domain;

/**
 * Nick, avatar and ids of one chat user, as read from the attributes of the messages the user sent.
 */
public class EaseUser {
    private final String username;
    private String nick;
    private String avatar;
    /**
     * Starts as UNKNOWN, so getGender returns null only after setGender(null).
     */
    private Gender gender = Gender.UNKNOWN;
    private String patientMpiID;
    private String senderMpiID;
    /**
     * These two are public fields with no accessors; callers read and write them directly.
     */
    public boolean isDoctor;
    public long lastUpdateTimeStamp;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getPatientMpiID() {
        return patientMpiID;
    }

    public void setPatientMpiID(String patientMpiID) {
        this.patientMpiID = patientMpiID;
    }

    public String getSenderMpiID() {
        return senderMpiID;
    }

    public void setSenderMpiID(String senderMpiID) {
        this.senderMpiID = senderMpiID;
    }
}
