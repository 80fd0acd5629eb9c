/*
 * Returns meet-clinic results in a code and body envelope whose body holds unfinished and
 * completed lists. Each entry pairs the MeetClinic record and its Patient with exactly one
 * MeetClinicResult, unlike the request response, which carries a list of results.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询访问记录
 */

public class FindMeetClinicResultResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;
    private  FindMeetClinicResultBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public FindMeetClinicResultBody getBody() {
        return body;
    }

    public void setBody( FindMeetClinicResultBody body) {
        this.body = body;
    }

    /**
     * Same name and serialVersionUID value as the Param1 in FindMeetClinicRequestResponse, but a
     * separate type with one result field instead of a list.
     */
    public static class Param1 implements Serializable {
       private static final long serialVersionUID = 3646405582611585414L;
        public MeetClinic meetClinic;
        public Patient patient;
        /**
         * A single result, which may be null if the reply leaves it out.
         */
        public MeetClinicResult meetClinicResult;
    }

    /**
     * Either list is null when its key is absent from the reply.
     */
    public static class FindMeetClinicResultBody implements Serializable {
        private static final long serialVersionUID = -5096379031503666672L;
        public ArrayList<Param1> unfinished;
        public ArrayList<Param1> completed;
    }
}
