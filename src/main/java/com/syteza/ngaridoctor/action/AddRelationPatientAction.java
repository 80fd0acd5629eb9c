package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.mpi.RelationPatient;

/**
 * Adds a patient to the doctor's patients: the same call as {@link AddRelationPatientRequest}
 * (eh.relationPatient addRelationPatient), under the name the screens of the patient lists use.
 */
public class AddRelationPatientAction extends AddRelationPatientRequest {

    public AddRelationPatientAction(Activity activity, RelationPatient relationPatient) {
        super(activity, relationPatient);
    }
}
