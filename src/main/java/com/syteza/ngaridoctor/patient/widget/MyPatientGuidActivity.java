/*
 * Shows the guide layout and finishes the activity on a tap anywhere in its content area.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.patient.R;

public class MyPatientGuidActivity extends SysFragmentActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_view_mypatient_guide);
        // android.R.id.content is the root holding the layout, so any tap not consumed by a child
        // closes the screen.
        findViewById(android.R.id.content).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                MyPatientGuidActivity.this.finish();
            }
        });
    }
}
