/*
 * Splits clinic records into unfinished and completed lists of Param1; each Param1 wraps an
 * AppointRecordCR with a sign flag, patient sex, type, birthday and photo text, and the requesting
 * Patient.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordCR;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class FindReceiveClinicRecordResponse implements Serializable{
    /**
     * Fixes the version of the serialized form; changing it makes instances serialized earlier
     * fail to load.
     */
    private static final long serialVersionUID = -5096379031503666672L;

    public ArrayList<Param1> unfinished;

    public ArrayList<Param1> completed;

    public static class Param1 implements Serializable {

        private static final long serialVersionUID = 3646405582611585414L;

        public boolean signFlag;
        public String PatientSex;
        public String patientTypeText;
        public String birthday;
        public String photo;
        public String patientType;
        public String patientSexText;
        public Patient requestPatient;
        public AppointRecordCR appointrecord;
    }

}
