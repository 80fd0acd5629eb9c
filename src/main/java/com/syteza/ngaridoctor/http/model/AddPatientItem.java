/*
 * A public-field holder whose mType picks one of eight ItemType values; mPatient, the urls list
 * and the other fields stay null or false until set.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

public class AddPatientItem {
    public String title;
    public String content;
    public ItemType mType;
    public String hospital;
    public String treatmentDate;
    public String doctorName;
    public String requestDate;
    public Patient mPatient;
    public boolean isShow;
    public boolean isScanType;
    public ArrayList<String> urls;
    public enum ItemType {
        Detail, Images, Buss, AppointOther, AppointNoHospital, Follow,BottomCornorView, LookBuss
    }
}
