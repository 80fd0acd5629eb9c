/*
 * Holds a doctor id, an mpiId and a cause string, all set together by the only constructor and
 * then read or replaced through getters and setters.
 */
package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

public class CancelSignRecordVO implements Serializable {
    private Integer doctorId;
    private String mpiId;
    private String cause;

    /**
     * With no no-argument constructor, every instance starts from these three arguments, and any
     * of them may be null.
     */
    public CancelSignRecordVO( Integer doctorId, String mpiId, String cause){
        this.doctorId=doctorId;
        this.mpiId=mpiId;
        this.cause=cause;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }


    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }
}
