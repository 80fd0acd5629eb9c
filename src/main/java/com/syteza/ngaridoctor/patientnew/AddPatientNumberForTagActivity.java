/*
 * Shows a list screen under a hint action bar titled as the label-group details page, and gives
 * its RecyclerView a vertical linear layout; no adapter or data is attached here.
 */
package com.syteza.ngaridoctor.patientnew;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.R;

public class AddPatientNumberForTagActivity extends SysFragmentActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_addpatientnumberfortag);
        mHintView.getActionBar().setTitle("标签组详情");
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // A LinearLayoutManager must be set before the RecyclerView can lay out any rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void updateDatas(View view) {
    }
}
