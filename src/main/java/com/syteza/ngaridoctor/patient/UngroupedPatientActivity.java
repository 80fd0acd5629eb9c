/*
 * Fills in the ungrouped-patient variant of PatientListActvity by overriding its loading hooks:
 * loadPatients fetches a page of patients without a label and loadPatientCount fetches their
 * count, both keyed by the logged-in doctor id. It also supplies the screen title and group type
 * 2.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.CountNotAddLabelPatientAction;
import com.syteza.ngaridoctor.action.FindNotAddLabelPatientAction;

/**
 * 未分组列表-病人列表
 */
public class UngroupedPatientActivity extends PatientListActvity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UngroupedPatientActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void loadPatients() {
        //新建未分组人群的task
        FindNotAddLabelPatientAction findNotAddPatientAction = new FindNotAddLabelPatientAction(this, Integer.parseInt(AppSession.doctorId), offset, 10);
        findNotAddPatientAction.setFailureListener(failCallback);
        findNotAddPatientAction.setSuccessListener(loadSuccessCallback);
        findNotAddPatientAction.execute();
    }

    @Override
    public void loadPatientCount() {
        CountNotAddLabelPatientAction countNotAddLabelPatientAction = new CountNotAddLabelPatientAction(UngroupedPatientActivity.this,
                Integer.parseInt(AppSession.doctorId), 0);
        // Count failures use silentFailCallback, while list failures in loadPatients go to
        // failCallback.
        countNotAddLabelPatientAction.setFailureListener(silentFailCallback);
        countNotAddLabelPatientAction.setSuccessListener(countCallback);
        countNotAddLabelPatientAction.execute();
    }

    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.ngr_patient_ungrouppatient);
    }

    @Override
    public int getGroupType() {
        return 2;
    }

}
