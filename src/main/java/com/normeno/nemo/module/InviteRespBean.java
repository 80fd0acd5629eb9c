/*
 * Response to an invite: the payload holds an int status, message, ssid, clinic id and int flag,
 * plus nested data with share URL, password and meeting number.
 */
package com.normeno.nemo.module;

public class InviteRespBean extends BaseCmdBean {

    public Payload payload;


    public static class Payload{

        public int status;
        public String message;

        public String ssid;
        public String telClinicId;
        public int telClinicFlag;
        public InviteRespData data;

    }

    public static class InviteRespData{

        public String shareUrl;
        public String password;
        public String meetingNumber;

    }

}
