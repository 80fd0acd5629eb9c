/*
 * Hosts the screen for one chosen appointment source and shows a NormalAppointSource fragment or a
 * ClinicAppointSource fragment, depending on whether that source is a cloud clinic source.
 */
package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;

import eh.entity.base.Doctor;

/**
 * 号源列表
 */
@Route(path = "/select/sourcelist")
public class SelectAppointSourceByDate extends SysFragmentActivity {

    AppointSourceDate sourceDate;
    Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        // Reads the source and doctor that SelectAppointSource put in the intent.
        sourceDate = (AppointSourceDate) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");

        if (!isClinicSource()) {
            return new NormalAppointSource();
        } else {

            return new ClinicAppointSource();
        }
    }

    private boolean isClinicSource() {
        // Only a cloudClinic value of 1 counts as a clinic source; any other value gives the
        // normal fragment.
        return sourceDate.getCloudClinic() == 1;
    }

}
