/*
 * Host activity reachable through its ARouter path; its only content is a new
 * ChartsMessageListFragment returned as the root fragment.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

@Route(path = "/patient/chartsmessagelist")
public class ChartsMessageListActivity extends SysFragmentActivity {

    @Override
    public Fragment initRootFragment() {
        return new ChartsMessageListFragment();
    }
}
