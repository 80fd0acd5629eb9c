/*
 * A bare list of Patient entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientListResponse extends ArrayList<Patient> implements Serializable {
}
