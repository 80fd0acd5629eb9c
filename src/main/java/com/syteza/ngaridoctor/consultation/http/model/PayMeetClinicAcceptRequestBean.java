/*
 * Request body for acceptPayment: meeting and result ids plus executing doctor, organ and
 * department.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

public class PayMeetClinicAcceptRequestBean implements Serializable {
    public Integer meetClinicId;

    public Integer meetClinicResultId;
    public Integer exeDoctor;
    public Integer exeOrgan;
    public Integer exeDepart;
}
