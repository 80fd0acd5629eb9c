/*
 * Is itself an ArrayList of Param, so the payload is a bare list; each Param joins a Doctor, a
 * CloudClinicSet, an order number and a queue flag.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.CloudClinicSet;

import java.io.Serializable;
import java.util.ArrayList;

public class FindOnlineDoctorsWithOrganResponse extends ArrayList<FindOnlineDoctorsWithOrganResponse.Param> implements Serializable{
    public static class Param implements Serializable{
        public Doctor doctor;
        public CloudClinicSet cloudClinicSet;
        public int orderNum;
        public boolean isQueue;
    }
}
