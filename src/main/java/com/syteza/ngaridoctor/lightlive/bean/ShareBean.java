package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;

/**
 * A patient with an unfinished consultation, to whom a course can be shared.
 */
public class ShareBean implements Serializable {
    public String mpiId;
    public String patientName;
    public String patientSex;
    public int patientAge;
    public String patientPhoto;
}
