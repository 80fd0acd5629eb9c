/*
 * Serializable list of Patient records that adds no fields of its own.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientList extends ArrayList<Patient> implements Serializable {
}
