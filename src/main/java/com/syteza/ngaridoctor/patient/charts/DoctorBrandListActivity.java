/*
 * Host activity whose root fragment is a new DoctorBrandListFragment.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;

public class DoctorBrandListActivity extends SysFragmentActivity {

    @Override
    public Fragment initRootFragment() {
        return new DoctorBrandListFragment();
    }
}
