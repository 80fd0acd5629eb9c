/*
 * Returns meet-clinic requests in a code and body envelope. The body sorts entries into unfinished
 * and completed lists. Each entry bundles the MeetClinic record, its Patient and every
 * MeetClinicResult that belongs to it.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询医生主动申请多点执业
 */
public class FindMeetClinicRequestResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;
    private  FindMeetClinicRequestBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public FindMeetClinicRequestBody getBody() {
        return body;
    }

    public void setBody( FindMeetClinicRequestBody body) {
        this.body = body;
    }

    /**
     * One request entry. Its name matches the Param1 in FindMeetClinicResultResponse, but that
     * class holds a single result rather than a list, so the two are not interchangeable.
     */
    public static class Param1 implements Serializable {
        private static final long serialVersionUID = 3646405582611585414L;
        public MeetClinic meetClinic;
        public Patient patient;
        /**
         * All results for this request; it is null when the key is missing and empty when there
         * are none.
         */
        public ArrayList<MeetClinicResult> meetClinicResults;
    }

    /**
     * How entries are divided between the two lists comes from the reply; nothing here checks the
     * split.
     */
    public static class FindMeetClinicRequestBody implements Serializable {
        private static final long serialVersionUID = -5096379031503666672L;
        public ArrayList<Param1> unfinished;
        public ArrayList<Param1> completed;
    }
}
