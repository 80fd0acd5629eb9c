/*
 * Outgoing call command holding action, endpoint and CallData, whose int type sits beside two
 * parameter shapes: Param1 with id, uuid and queue, and Param2 adding a clinic id, an appointment
 * record and the calling doctor's profile.
 */
package com.normeno.nemo.module;

public class CallBean extends BaseCmdBean {

    public String action;
    public EndPoint endPoint;
    public CallData data;


    public static class CallData{

        public int type;
        public Param1 param1;
        public Param2 param2;

    }

    public static class Param1{
            public int id;
            public String uuid;
            public int queueId;
            /**
             * Preset to a fixed platform string, so a caller that never assigns it still sends
             * that value.
             */
            public String platform = "xiaoyu";

    }

    public static class Param2{

        public String uuid;
        public int queueId;
        public String telClinicId;
        public AppRecord appRecord;
        public OutDoc outDoc;
        /**
         * Same fixed default as Param1.platform.
         */
        public String platform = "xiaoyu";
    }

    public static class AppRecord{

        public String mpiid;
        public String certId;
        public int doctorId;
        public int appointUser;
        public String patientName;
        public String linkTel;
    }

    /**
     * Unlike InComingCallBean.OutDoc, tokenId, doctorId and topDoctorId are ints here.
     */
    public static class OutDoc{

        public int tokenId;
        public int doctorId;
        public String doctorName;
        public String userId;
        public int topDoctorId;
        public String photo;
        public String proTitle;
        public String professionText;
        public String organText;
        public String gender;
    }
}
