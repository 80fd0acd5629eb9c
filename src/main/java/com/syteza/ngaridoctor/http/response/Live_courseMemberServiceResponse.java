/*
 * Holds an assistant count and a list of Param entries, each pairing a Patient with an assistant
 * flag and a local flag that starts false.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

public class Live_courseMemberServiceResponse implements Serializable {


    public int courseAssistantCount;

    public List<Param> courseAssistantList;

    public static class Param{
        public Patient patient;
        public boolean courseAssistantFlag;
        public boolean localFlag=false;
    }



}
