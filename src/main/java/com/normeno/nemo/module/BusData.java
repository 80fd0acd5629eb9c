/*
 * Serializable business payload describing a doctor, a room number with password, a talk id, a
 * recall flag and a session; every field but session is a String.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class BusData implements Serializable {

    public String avatar;
    public String doctorName;
    public String talkId;
    public String doctorId;
    public String proTitleText;
    public String roomNumber;
    public String roomPwd;
    public String isReCall;

    public Session session;


}
