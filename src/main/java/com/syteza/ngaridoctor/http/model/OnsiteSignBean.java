/*
 * Public-field request data for a sign; organ, depart, doctor and signPrice are boxed types, so
 * each can be left null.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

public class OnsiteSignBean implements Serializable {
    public String requestMpiId;
    public Integer organ;
    public Integer depart;
    public Integer doctor;
    public List<String> patientLabel;
    public Double signPrice;
}
