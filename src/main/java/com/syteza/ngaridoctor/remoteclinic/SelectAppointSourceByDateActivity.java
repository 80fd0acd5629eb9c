/*
 * Hosts a single root fragment for one chosen source date. It reads the AppointSourceDate and
 * Doctor extras that SelectAppointSourceActivity sends and picks ClinicAppointSourceFragment when
 * the date is cloud clinic, otherwise NormalAppointSourceFragment.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;

import eh.entity.base.Doctor;

/**
 * @desc 按时间选择号源界面
 */
@Route(path = "/remoteclinic/sourcelist")
public class SelectAppointSourceByDateActivity extends SysFragmentActivity {
    AppointSourceDate sourceDate;
    Doctor doctor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        sourceDate = (AppointSourceDate) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        if (!isCloudClinic()) {
            return new NormalAppointSourceFragment();
        } else {
            return new ClinicAppointSourceFragment();
        }
    }

    private boolean isCloudClinic() {
        // Only a value of exactly 1 counts as cloud clinic; any other value selects the normal
        // fragment.
        return sourceDate.getCloudClinic() == 1;
    }
}
