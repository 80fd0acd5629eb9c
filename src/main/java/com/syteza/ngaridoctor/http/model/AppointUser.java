/*
 * Holds, as a serializable bean, who made an appointment: patient fields (mpiId, patientName) and
 * doctor fields (name, gender, photo, titles, organ), each read and written through a getter and
 * setter.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * The user who made an appointment: a doctor (name, titles, organ) or a patient.
 */
public class AppointUser implements Serializable {

    /**
     * A fixed id keeps serialized copies readable while the class's fields stay compatible.
     */
    private static final long serialVersionUID = 1054089898852790203L;

    private String mpiId;
    private String patientName;
    private String name;
    private String gender;
    private String photo;
    private String proTitleText;
    private String organText;
    /**
     * Public with no accessor, unlike the other fields, so callers read and write it directly.
     */
    public String organProfessionText;

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getProTitleText() {
        return proTitleText;
    }

    public void setProTitleText(String proTitleText) {
        this.proTitleText = proTitleText;
    }

    public String getOrganText() {
        return organText;
    }

    public void setOrganText(String organText) {
        this.organText = organText;
    }
}
