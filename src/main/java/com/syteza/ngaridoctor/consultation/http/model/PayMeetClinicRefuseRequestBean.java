/*
 * Request body for refusePayment: the same ids as the accept bean, plus a free-text cause.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

public class PayMeetClinicRefuseRequestBean implements Serializable {
    public Integer meetClinicId;
    public Integer meetClinicResultId;
    public Integer exeDoctor;
    public Integer exeOrgan;
    public Integer exeDepart;
    public String cause;
}
