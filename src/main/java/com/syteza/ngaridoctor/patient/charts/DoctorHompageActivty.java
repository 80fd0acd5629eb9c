/*
 * Serves the "/patient/doctorhomepage" route as an activity whose only content is a
 * DoctorHompageFragment, which receives the launching intent's extras as its arguments. On
 * Lollipop and later it makes the status bar translucent and stops the content's root view from
 * fitting system windows, so the content draws beneath the status bar.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StatusBarUtils;

@Route(path = "/patient/doctorhomepage")
public class DoctorHompageActivty extends SysFragmentActivity {

    @Override
    public Fragment initRootFragment() {
        DoctorHompageFragment fragment = new DoctorHompageFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            StatusBarUtils.setTranslucentStatus(DoctorHompageActivty.this);
            ((ViewGroup) ((ViewGroup)DoctorHompageActivty.this.findViewById(android.R.id.content)).getChildAt(0))
                    .setFitsSystemWindows(false);
        }
    }
}
