/*
 * Incoming point-to-point call command whose payload carries session id, room number and password,
 * int call type, clinic id, and the calling doctor, receiving doctor and patient details.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class InComingCallBean extends BaseCmdBean {

    public Payload payload;

    /**
     * The nested classes implement Serializable themselves because a static nested class does not
     * inherit it from the outer class, and Java serialization of the outer bean needs every
     * referenced object to be serializable.
     */
    public static class Payload implements Serializable {
        public String sessionId;

        public String roomNumber;
        /**
         * Spelled roompwd here but roomPwd in BusData and InviteData.
         */
        public String roompwd;

        public int type;
        public OutDoc outDoc;
        public InDoc inDoc;
        public Patient patient;
        public String telClinicId;

    }

    public static class Patient implements Serializable{

        public String patientName;
        public String mobile;

    }

    /**
     * Every id here is a String, unlike CallBean.OutDoc where tokenId, doctorId and topDoctorId
     * are ints.
     */
    public static class OutDoc implements Serializable{

        public String tokenId;
        public String doctorId;
        public String doctorName;
        public String userId;
        public String topDoctorId;
        public String photo;
        public String gender;
        public String organText;
        public String organProfessionText;


     }

     public static class InDoc implements Serializable{
         public String doctorId;
         public String name;
         public String photo;
     }
}
