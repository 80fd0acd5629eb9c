/*
 * Holds four public strings (assessId, mpid, patient name and mobile number) that are set together
 * by the constructor, in a Serializable object.
 */
package com.syteza.ngaridoctor.patient.widget;

import java.io.Serializable;

public class FollowupPhoneEvent implements Serializable {
    public FollowupPhoneEvent(String assessId, String mpid, String mPatientName, String mobile) {
        this.assessId = assessId;
        this.mpid = mpid;
        this.mPatientName = mPatientName;
        this.mobile = mobile;
    }

    public String assessId;
    public String mpid;
    public String mPatientName;
    public String mobile;
}
