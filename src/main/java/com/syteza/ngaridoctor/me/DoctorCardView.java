/*
 * Shows one doctor as a tappable card. The constructor inflates the card layout and finds the
 * photo, name, department, hospital and domain views, and setDoctor fills them from a Doctor.
 * Until setDoctor is called, the card keeps the inflated layout's own contents and taps do
 * nothing.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.Doctor;

public class DoctorCardView extends RelativeLayout {
    private Context context;
    private Doctor doctor;

    private ImageView photoView;
    private TextView nameView;
    private TextView depView;
    private TextView hospitalView;
    private TextView desView;

    public DoctorCardView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_doctor_card, this);
        photoView = (ImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        depView = (TextView) findViewById(R.id.dep);
        hospitalView = (TextView) findViewById(com.hyphenate.easeui.R.id.hospital);
        desView = (TextView) findViewById(R.id.des);
        // Here doctor is still null, so this call returns at once; the views are filled only by
        // setDoctor.
        refreshViews();
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (doctor != null) {
                    // The cast requires the constructor's context to be an Activity; any other
                    // Context throws ClassCastException on tap.
                    DoctorUtils.startDoctorInfo((Activity) DoctorCardView.this.context, doctor.getDoctorId());
                }
            }
        });
    }

    private void refreshViews() {
        if (doctor == null)
            return;
        // Three spaces separate the name from the professional title on one line.
        nameView.setText(doctor.getName() + "   " + doctor.getProTitleText());
        depView.setText(doctor.organProfessionText);
        hospitalView.setText(doctor.getOrganText());
        desView.setText(context.getString(R.string.domain) + ": " + doctor.getDomain());
        DoctorUtils.displayAvatar(doctor, photoView);
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
        refreshViews();
    }
}
