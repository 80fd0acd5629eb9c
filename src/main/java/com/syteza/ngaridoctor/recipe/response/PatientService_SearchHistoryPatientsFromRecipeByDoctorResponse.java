/*
 * Response type that is simply a list of Patient entries and adds no members of its own.
 */
package com.syteza.ngaridoctor.recipe.response;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

public class PatientService_SearchHistoryPatientsFromRecipeByDoctorResponse extends ArrayList<Patient> {
}
