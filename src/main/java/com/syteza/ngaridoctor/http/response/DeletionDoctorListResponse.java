/*
 * Serializable list of Param rows, each a doctor with a meetClinicResultId and an isCheck
 * selection flag.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class DeletionDoctorListResponse extends ArrayList<DeletionDoctorListResponse.Param> implements Serializable {
    public static class  Param{
        public Integer meetClinicResultId;
        public boolean isCheck;
        public Doctor doctor;
    }

}
