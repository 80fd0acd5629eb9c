/*
 * Join command with an action and data naming type and ssid; isWebRTC stays 0 unless set, and
 * Param declares no fields.
 */
package com.normeno.nemo.module;

public class JoinBean extends BaseCmdBean {

    public String action;
    public JoinData data;


    public static class JoinData{

        public int type;
        public String ssid;
        public int isWebRTC = 0;
        public Param param;
    }

    public static class Param{

    }
}
