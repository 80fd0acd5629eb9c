/*
 * Declares the payload shapes carried by push messages. Each nested class is a Serializable holder
 * of public fields for one kind of pushed item, such as RecipeDetail, AppointDetail,
 * MeetClinicDetail or VideoCallDetail. MessageBean itself declares no members. The nested classes
 * are plain data with no methods or logic, so any rule about which fields are filled lives with
 * the code that builds or reads them.
 */
package com.syteza.ngaridoctor.xg;

import java.io.Serializable;

public class MessageBean {

    public static class PatientDetail implements Serializable {
        public String mpiId;
    }

    public static class RecipeDetail implements Serializable {
        /**
         * busid is a primitive int in most of these holders, so an unset value reads as 0 rather
         * than null.
         */
        public int busid;
    }

    public static class CheckDetail implements Serializable {
        public int busid;
    }

    public static class MindDetail implements Serializable {
        public int busid;
    }

    public static class ConsultSetDetail implements Serializable {
        public int doctorId;
        /**
         * teams is a primitive boolean and defaults to false when never set.
         */
        public boolean teams;
    }

    public static class EvaluatioDetail implements Serializable {
        /**
         * Unlike most other holders, EvaluatioDetail keeps busid as a String, so code reading it
         * cannot treat it like the int busid fields.
         */
        public String busid;
    }

    public static class MeetClinicDetail implements Serializable {
        public int busid;
        public boolean teams;
        public String to;
        public int isCharge;
        public int resultid;
    }

    public static class CloudVideoCallDetail implements Serializable {
        public String fromMobile;
        public String doctorName;
    }

    public static class VideoCallDetail implements Serializable {
        public String videoCallId;
        public String callName;
        /**
         * busid is a boxed Integer here, so it can hold null, while the int busid fields elsewhere
         * default to 0.
         */
        public Integer busid;
        public String callPhoto;
        public String password;
    }

    public static class RecipeCheckDetail implements Serializable {
        public String url;
    }

    public static class InfomationDetail implements Serializable {
        public String url;
    }

    /**
     * 推送咨询
     */
    public static class ConsultDetail implements Serializable {
        public int busid;
        public boolean teams;
    }

    /**
     * 推送预约
     */
    public static class AppointDetail implements Serializable {
        public int busid;
        public boolean patientRequest;
        public String to;
    }

    /**
     * 推送转诊审核
     */
    public static class TransferAudit implements Serializable {
        public int busid;
        public boolean patientRequest;
        public boolean teams;
        public String to;
    }

    /**
     * 推送线下转诊详情
     */
    public static class HosAppointDetail implements Serializable {
        /**
         * HosAppointDetail, TransferAudit and TransferDetail declare the same four fields but are
         * separate types, so one cannot be passed where another is expected.
         */
        public int busid;
        public boolean patientRequest;
        public boolean teams;
        public String to;
    }

    /**
     * 推送线下转诊详情
     */
    public static class TransferDetail implements Serializable {
        public int busid;
        public boolean patientRequest;
        public boolean teams;
        public String to;
    }

    /**
     * 推送云教学详情
     */
    public static class TeachDetail implements Serializable {
        public String url;
    }
}
