/*
 * Activity that only passes creation to its base class, with no content view or behavior of its
 * own.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;

public class ConsultationOptGuidanceActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
