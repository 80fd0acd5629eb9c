/*
 * Response type that is itself a list of Patient entries, with one extra public mPatient field
 * held apart from the list contents.
 */
package com.syteza.ngaridoctor.recipe.response;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

public class PatientService_FindAllPatientsByMpiIdResponse extends ArrayList<Patient> {

    public Patient mPatient;

}
