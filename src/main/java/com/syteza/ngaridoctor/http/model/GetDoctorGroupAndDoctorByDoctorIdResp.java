/*
 * Response holder carrying one member doctor and one doctor group; both start null, and each
 * accessor only reads or writes its field.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.io.Serializable;

public class GetDoctorGroupAndDoctorByDoctorIdResp implements Serializable{
    /**
     * A fixed serial version keeps serialized instances readable while the field layout stays
     * compatible; changing it breaks reading older streams.
     */
    private static final long serialVersionUID = -8453347438013014598L;
    private Doctor memberDoctor;
    private DoctorGroup doctorGroup;

    public void setMemberDoctor(Doctor memberDoctor) {
        this.memberDoctor = memberDoctor;
    }

    public Doctor getMemberDoctor() {
        return memberDoctor;
    }

    public void setDoctorGroup(DoctorGroup doctorGroup) {
        this.doctorGroup = doctorGroup;
    }

    public DoctorGroup getDoctorGroup() {
        return doctorGroup;
    }
}
