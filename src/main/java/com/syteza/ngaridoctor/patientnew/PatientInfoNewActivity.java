package com.syteza.ngaridoctor.patientnew;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.patient.PatientInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The new patient information screen: the patient profile (a Serializable "patient" extra), which
 * also shows the labels that the tag screen saved for the patient.
 */
@Route(path = "/patient/patientinfonew")
public class PatientInfoNewActivity extends PatientInfoActivity {

    public void onEventMainThread(LabelNamesEvent event) {
        onEventMainThread(new PatientRefresh(event.labelNames));
    }

    /**
     * Posted when the labels of a patient were saved; carries the label names now set.
     */
    public static class LabelNamesEvent implements Serializable {
        public ArrayList<String> labelNames;

        public LabelNamesEvent(ArrayList<String> labelNames) {
            this.labelNames = labelNames;
        }
    }
}
