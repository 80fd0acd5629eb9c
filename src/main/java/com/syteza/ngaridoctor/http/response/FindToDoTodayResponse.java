/*
 * Holds cloud clinic work in two parts: request carries Param1 record wrappers plus queue entries,
 * while targets holds a second list of CloudClinicQueue.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordForCC;

import eh.entity.base.Doctor;
import eh.entity.bus.CloudClinicQueue;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class FindToDoTodayResponse implements Serializable{
    private static final long serialVersionUID = -5096379031503666672L;

    public Param request;
    public ArrayList<CloudClinicQueue> targets;

    public static class Param implements Serializable {

        private static final long serialVersionUID = 3646405582611585414L;

        public ArrayList<Param1> records;
        public ArrayList<CloudClinicQueue> queues;
    }

    /**
     * Each Param1 joins one AppointRecordForCC with the requesting patient and doctor, the target
     * doctor and the patient.
     */
    public static class Param1 implements Serializable {
        public AppointRecordForCC record;
        public Patient reqPatient;
        public Doctor reqDoc;
        public Doctor tarDoc;
        public Patient patient;
    }

}
