/*
 * Holds a code and a BodyBean that keeps CompletedBean entries in three separate lists:
 * manualData, autoData and completed. Each CompletedBean pairs a FollowSchedule with a Patient and
 * adds integer remind flags, session fields and a tag text. The code here does no grouping or
 * counting; the lists and counts are only stored and returned.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class QueryCalendarResponse {

    private int code;
    private BodyBean body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean implements Serializable {

        /**
         * The counts are public ints set independently of autoData and manualData, so nothing
         * makes autoCount match the size of autoData. Both read 0 when unset.
         */
        public int autoCount;
        public int manualCount;

        private List<CompletedBean> manualData;

        private List<CompletedBean> autoData;

        public List<CompletedBean> getManualData() {
            return manualData;
        }

        public void setManualData(List<CompletedBean> manualData) {
            this.manualData = manualData;
        }

        public List<CompletedBean> getAutoData() {
            return autoData;
        }

        public void setAutoData(List<CompletedBean> autoData) {
            this.autoData = autoData;
        }

        private List<CompletedBean> completed;

        public List<CompletedBean> getCompleted() {
            return completed;
        }

        public void setCompleted(List<CompletedBean> completed) {
            this.completed = completed;
        }

        public static class CompletedBean implements Serializable {


            private FollowSchedule followSchedule;

            private Patient patient;

            /**
             * The three remind values are ints, so an absent value reads 0, the first state listed
             * in each comment. Other numbers are not rejected.
             */
            private int remindSign;//0：无提醒 1：有提醒

            private int remindPatient;//0：没有处理 1：需要处理

            private int remindSelf;//0：没有计划 1：有计划

            /**
             * These session fields are public with no accessors, unlike the private fields above.
             * hasReply defaults to false and fromType to 0.
             */
            public String sessionId;//"会话ID",
            public int fromType;//"消息来源 0:侬帮医,1:微信,2:App,3:PC,4:服务关注,5:语音",
            public Date sendTime;//"发送时间",
            public boolean hasReply;//"当前会话是否回复"

            public String getTagtext() {
                return tagtext;
            }

            public void setTagtext(String tagtext) {
                this.tagtext = tagtext;
            }

            /**
             * The initializer makes getTagtext return an empty string rather than null for a bean
             * built by its constructor. The setter still accepts null, and Java deserialization
             * restores the stored value instead of running this initializer.
             */
            private String tagtext="";

            public int getRemindSign() {
                return remindSign;
            }

            public void setRemindSign(int remindSign) {
                this.remindSign = remindSign;
            }

            public int getRemindPatient() {
                return remindPatient;
            }

            public void setRemindPatient(int remindPatient) {
                this.remindPatient = remindPatient;
            }

            public int getRemindSelf() {
                return remindSelf;
            }

            public void setRemindSelf(int remindSelf) {
                this.remindSelf = remindSelf;
            }

            public FollowSchedule getFollowSchedule() {
                return followSchedule;
            }

            public void setFollowSchedule(FollowSchedule followSchedule) {
                this.followSchedule = followSchedule;
            }

            public Patient getPatient() {
                return patient;
            }

            public void setPatient(Patient patient) {
                this.patient = patient;
            }
        }
    }
}
