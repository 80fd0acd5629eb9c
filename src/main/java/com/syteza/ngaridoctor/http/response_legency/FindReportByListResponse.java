/*
 * Returns meet-clinic reports as a code and an array of Param1 rows. Each row pairs a
 * MeetClinicResult with the reporting Doctor and an enable flag. The outer fields are private
 * behind getters and setters.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 多点执业报告
 */

public class FindReportByListResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code; // code 1 成功
    private ArrayList<Param1> body;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<Param1> getBody() {
        return body;
    }

    public void setBody(ArrayList<Param1> body) {
        this.body = body;
    }

    /**
     * One report row. This type is separate from the Param1 classes of the other meet-clinic
     * responses, despite the shared name.
     */
    public static class Param1 implements Serializable {
        public MeetClinicResult meetClinicResult;
        public Doctor doctor;
        /**
         * Sent by the reply; false by default when the key is missing.
         */
        public boolean enable;
    }
}
