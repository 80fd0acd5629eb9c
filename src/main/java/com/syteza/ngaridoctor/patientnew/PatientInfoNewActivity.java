package com.syteza.ngaridoctor.patientnew;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The new patient information screen's events. Only the event that the tag screen posts after a
 * patient's labels are saved is used by the code here.
 */
public class PatientInfoNewActivity {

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
