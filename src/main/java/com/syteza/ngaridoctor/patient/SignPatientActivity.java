/*
 * Specialises PatientListActvity for signed patients by supplying the header title, group type 1,
 * and the two requests for the patient page and the patient count. Both requests use the doctor id
 * parsed from AppSession. The callback fields they use belong to the base class.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindSignPatient;
import com.syteza.ngaridoctor.action.SignPatientNumRequest;

public class SignPatientActivity extends PatientListActvity {


	@Override
	public String getHeaderTitle() {
		return getResources().getString(R.string.ngr_patient_signpatient);
	}

	@Override
	public int getGroupType() {
		// Group type 1 marks this list as the signed-patient list.
		return 1;
	}

	@Override
	public void loadPatients() {
		// offset comes from the base class and selects which page of signed patients to fetch.
		FindSignPatient action = new FindSignPatient(SignPatientActivity.this, Integer.parseInt(AppSession.doctorId), offset);
		action.setFailureListener(failCallback);
		action.setSuccessListener(loadSuccessCallback);
		action.request();
	}

	@Override
	public void loadPatientCount() {
		// The count request always uses 0 as its last argument, and failures go to the silent
		// callback.
		SignPatientNumRequest action = new SignPatientNumRequest(SignPatientActivity.this, Integer.parseInt(AppSession.doctorId), 0);
		action.setFailureListener(silentFailCallback);
		action.setSuccessListener(countCallback);
		action.fetchSignPatientNum();
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, SignPatientActivity.class));
	}
}
