/*
 * Holds two lists of DepartmentPatient records, named in and out, as one serializable response.
 */
package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.mpi.DepartmentPatient;

import java.io.Serializable;
import java.util.List;

public class FindHospitalPatientResponse implements Serializable {
    public List<DepartmentPatient> in;
    public List<DepartmentPatient> out;
}
