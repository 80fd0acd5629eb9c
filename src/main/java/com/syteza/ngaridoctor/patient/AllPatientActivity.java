/*
 * Lists all patients of the logged-in doctor, giving the base list screen its page fetch, count
 * request, title and group type 0.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindAllPatientsByDoctorIdTask;
import com.syteza.ngaridoctor.action.GetAllPatientNum;

public class AllPatientActivity extends PatientListActvity {
    public static void start(Context context) {
        Intent intent = new Intent(context, AllPatientActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void loadPatients() {
        // Requests the page at the inherited offset; results and failures go to callbacks defined
        // in the base screen.
        FindAllPatientsByDoctorIdTask task = new FindAllPatientsByDoctorIdTask(this, Integer.parseInt(AppSession.doctorId), offset);
        task.setFailureListener(failCallback);
        task.setSuccessListener(loadSuccessCallback);
        task.sendRequest();
    }

    @Override
    public void loadPatientCount() {
        // A failed count uses the silent callback, so it shows no error.
        GetAllPatientNum task = new GetAllPatientNum(this, Integer.parseInt(AppSession.doctorId), 0);
        task.setFailureListener(silentFailCallback);
        task.setSuccessListener(countCallback);
        task.request();
    }

    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.ngr_patient_allpatient);
    }

    @Override
    public int getGroupType() {
        return 0;
    }

}
