/*
 * Checks that a patient has an ID card number before the caller goes on, and shows an alert on the
 * given activity when there is none.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;

import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;

import eh.entity.mpi.Patient;

public class PatientValidator {

    /**
     * Returns false after showing the no-ID-card alert when the number is empty, and true
     * otherwise; patient must not be null.
     */
    public static boolean validatePatientIdcard(Patient patient,
                                                Activity activity) {
        if (StringUtils.isEmpty(patient.getIdcard())) {
            String content = activity.getResources().getString(
                    R.string.hint_dialog_patient_noidcard);
            ConfirmDialog.showAlert(activity, content,
                    null);
            return false;
        }
        return true;
    }
}
