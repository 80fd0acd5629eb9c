/*
 * Returns one doctor plus group membership data in a code and body envelope. The body reuses
 * GetLoginUserInfoResponse.Groups for its group list, so a change to that nested class changes how
 * this reply is read.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.List;

public class FindMembersAndDoctorResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    private int code;
    private FindMembersAndDoctorBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public FindMembersAndDoctorBody getBody() {
        return body;
    }

    public void setBody(FindMembersAndDoctorBody body) {
        this.body = body;
    }

    /**
     * Unlike most body classes in this package, this one declares no serialVersionUID, so Java
     * serialization computes one from the class shape.
     */
    public static class FindMembersAndDoctorBody implements Serializable {
        public Doctor doctor;
        /**
         * A count sent by the reply; nothing here ties it to the size of the group list.
         */
        public int total;
        public boolean isIn;//是否在组内
        /**
         * Each element pairs a member Doctor with a DoctorGroup through the getters and setters of
         * Groups.
         */
        public List<GetLoginUserInfoResponse.Groups> group;
    }

}
