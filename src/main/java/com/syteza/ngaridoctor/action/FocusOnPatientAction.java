package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.mpi.RelationDoctor;

import java.util.ArrayList;

/**
 * Follows a patient with labels: the same call as {@link FocusOnPatientRequest}
 * (eh.relationPatient focuseOnThePatient), under the name the screens of the patient lists use.
 */
public class FocusOnPatientAction extends FocusOnPatientRequest {

    public FocusOnPatientAction(Activity activity, RelationDoctor relationDoctor, ArrayList<String> labels) {
        super(activity, relationDoctor, labels);
    }
}
