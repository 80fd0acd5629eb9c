/*
 * Seven public String fields and no logic; doctorId is a String here but an int in
 * AppointRecordCR.
 */
package com.syteza.ngaridoctor.http.model;

public class AddAppointRecordForOnlineCloudClinicBean {

    public String mpiid;
    public String doctorId;
    public String patientName;
    public String certId;
    public String appointUser;
    public String linkTel;
    /**
     * 线上医馆ID
     */
    public String telClinicId;
}
