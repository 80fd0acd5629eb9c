/*
 * Serializable event carrying a Doctor with its organ and department ids.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.base.Doctor;

import java.io.Serializable;

public class DoctorEvent implements Serializable {
    public int mOrganId;
    public int mDepartmentId;
    public Doctor mDoctor;

    public DoctorEvent(int mOrganId, int mDepartmentId, Doctor mDoctor) {
        this.mOrganId = mOrganId;
        this.mDepartmentId = mDepartmentId;
        this.mDoctor = mDoctor;
    }

    /**
     * Leaves mOrganId and mDepartmentId at 0, so receivers cannot tell them from real ids of 0.
     */
    public DoctorEvent(Doctor mDoctor) {
        this.mDoctor = mDoctor;
    }
}
