/*
 * Holds a code and a body carrying the patient feedback count, a relation flag and count, and the
 * Doctor record under the key docInfo.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;

public class GetDoctorInfoAndRelationFlagResponse {

    /**
     * code : 1
     */

    public int code;
    public BodyBean body;

    public static class BodyBean implements Serializable {
        /**
         * patientFeedback : 456
         * doctorIsAdj : true
         * relationDoctorFlag : true
         * relationNumber : 7
         */

        public int patientFeedback;
        public boolean relationDoctorFlag;
        public int relationNumber;
        /**
         * Read under the name docInfo; a Doctor sent under any other key is not bound here.
         */
        public Doctor docInfo;
    }
}
