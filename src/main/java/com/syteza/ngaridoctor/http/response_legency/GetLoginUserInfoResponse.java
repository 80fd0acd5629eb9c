/*
 * Returns the logged-in doctor's summary as a code and a Body. The Body carries evaluation
 * settings, scores, relation counts and a list of Groups, each pairing a member Doctor with a
 * DoctorGroup. Two counters are private and bound under capitalised JSON names through
 * JsonProperty, so their getters and setters are the only way to reach them from code.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.fasterxml.jackson.annotation.JsonProperty;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.io.Serializable;
import java.util.List;

public class GetLoginUserInfoResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * Reached only through getCode and setCode, which read and write this field directly.
     */
    private int code;
    private Body body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * A member doctor paired with the group it belongs to. FindMembersAndDoctorResponse reuses it,
     * so changes here affect that reply too.
     */
    public static class Groups implements Serializable {
        private static final long serialVersionUID = -8453347438013014598L;
        /**
         * Both fields are private, with plain setters and getters that do no checks.
         */
        private Doctor memberDoctor;
        private DoctorGroup doctorGroup;

        public void setMemberDoctor(Doctor memberDoctor) {
            this.memberDoctor = memberDoctor;
        }

        public Doctor getMemberDoctor() {
            return memberDoctor;
        }

        public void setDoctorGroup(DoctorGroup doctorGroup) {
            this.doctorGroup = doctorGroup;
        }

        public DoctorGroup getDoctorGroup() {
            return doctorGroup;
        }
    }

    /**
     * The summary itself; the public fields bind by their own names, and the private ones bind
     * under the names set on them.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean doctorEvaluationCloseFlag;//false 开启 true关闭
        /**
         * A float, while rating is its text form; the two are sent side by side, and nothing here
         * keeps them equal.
         */
        public float evaluationStar;//评分
        public String rating;//评分
        public int relationPatientNum;
        public int relationDocNum;
        /**
         * A plain count, sent alongside the relation counts.
         */
        public int focusNumber;
        /**
         * Bound to the capitalised key PatientFeedbackNum, so a reply using patientFeedbackNum
         * would not fill this field.
         */
        @JsonProperty("PatientFeedbackNum")
        private int patientFeedbackNum;
        /**
         * Bound to the capitalised key RelationNumber; code reads it through getRelationNumber.
         */
        @JsonProperty("RelationNumber")
        private int relationNumber;
        /**
         * Null when the reply has no groups key, so check it before looping.
         */
        private List<Groups> groups;

        /**
         * Sets the count used when the object is built by hand rather than from a reply.
         */
        public void setRelationNumber(int relationNumber) {
            this.relationNumber = relationNumber;
        }

        public int getRelationNumber() {
            return relationNumber;
        }


        public void setPatientFeedbackNum(int patientFeedbackNum) {
            this.patientFeedbackNum = patientFeedbackNum;
        }

        public int getPatientFeedbackNum() {
            return patientFeedbackNum;
        }


        /**
         * Stores the list as given; later changes to it through either reference are seen by both.
         */
        public void setGroups(List<Groups> groups) {
            this.groups = groups;
        }

        public List<Groups> getGroups() {
            return groups;
        }
    }
}
