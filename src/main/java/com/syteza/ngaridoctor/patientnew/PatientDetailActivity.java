/*
 * Hosts the patient detail layout under a hint action bar titled "患者详情", with no further logic of
 * its own.
 */
package com.syteza.ngaridoctor.patientnew;

import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.R;

public class PatientDetailActivity extends SysFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_patientdetail);
        mHintView.getActionBar().setTitle("患者详情");
    }
}
