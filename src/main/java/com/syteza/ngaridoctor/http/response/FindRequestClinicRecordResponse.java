/*
 * Sorts clinic records into unfinished, completed and orderPay lists of Param1, each wrapping an
 * AppointRecordCR with patient sex, type and birthday text, a sign flag and a photo value.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordCR;

import java.io.Serializable;
import java.util.ArrayList;

public class FindRequestClinicRecordResponse implements Serializable{
    private static final long serialVersionUID = -5096379031503666672L;

    public ArrayList<Param1> unfinished;

    public ArrayList<Param1> completed;

    public ArrayList<Param1> orderPay;

    public static class Param1 implements Serializable {

        private static final long serialVersionUID = 3646405582611585414L;

        public boolean signFlag;
        public String PatientSex;
        public String patientTypeText;
        public String birthday;
        public String patientType;
        public String patientSexText;
        /**
         * Unlike the receive-side record, photo is an int here, not a String, so code that reads
         * it must treat it as a number.
         */
        public int photo;
        public AppointRecordCR appointrecord;
    }

}
