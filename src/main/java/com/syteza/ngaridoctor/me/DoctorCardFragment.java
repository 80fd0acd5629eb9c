/*
 * Shows a card for one doctor with avatar, name and professional title, department, hospital and
 * domain, or hides all of these when no doctor is set. The doctor arrives through DoctorCardParam
 * in init and can be replaced later with setDoctor2. Both paths end in refreshView, which shows or
 * hides every card element together. Tapping the root view opens the doctor's info screen through
 * DoctorUtils.startDoctorInfo, but only while a doctor is held. The layout comes from the
 * parameter's layout id, not from a fixed resource.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

/**
 * 医生卡片
 */
public class DoctorCardFragment extends SysFragment {

    private View rootView;

    private ImageView photo;
    private TextView nameView, depView, hospitalView, desView;

    /**
     * Parameter object read by init; besides the layout id, it holds the doctor the card shows,
     * which may be null.
     */
    public static class DoctorCardParam extends SysFragmentParam {

        private static final long serialVersionUID = -794082040425441530L;

        private Doctor doctor;

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }

    private Doctor doctor;

    @Override
    protected void init(Object obj) {
        // The cast assumes a DoctorCardParam was passed; any other type throws ClassCastException.
        final DoctorCardParam param = (DoctorCardParam) obj;
        layoutId = param.getLayoutId();

        // May be null, in which case refreshView builds the empty card.
        doctor = param.getDoctor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        photo = (ImageView) rootView.findViewById(R.id.photo);
        nameView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.name);
        depView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.dep);
        hospitalView = (TextView) rootView.findViewById(R.id.hospital);
        desView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.des);
        // Must come after every lookup above, because refreshView writes to those view fields.
        refreshView();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The doctor is read at tap time, so a doctor set later through setDoctor2 is the
                // one that opens.
                if (null != doctor) {
                    DoctorUtils.startDoctorInfo(mActivity, doctor.getDoctorId());
                }

            }
        });
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        // Returns the layout id that init copied from the parameter, so the caller chooses the
        // card's layout.
        return layoutId;
    }

    /**
     * Both branches touch the same elements, one hiding all and the other showing all, so a card
     * never shows part of a doctor. The hint becomes a single space for the empty card and the 队长
     * label when a doctor is set.
     */
    private void refreshView() {
        if (doctor == null) {
            desView.setVisibility(View.GONE);
            findViewById(com.syteza.ngaridoctor.zlys.R.id.divider1).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(com.syteza.ngaridoctor.zlys.R.id.image).setVisibility(View.GONE);
            ((TextView) findViewById(com.syteza.ngaridoctor.zlys.R.id.hint)).setText(" ");
            hospitalView.setVisibility(View.GONE);
            depView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            photo.setVisibility(View.GONE);
        } else {
            desView.setVisibility(View.VISIBLE);
            findViewById(com.syteza.ngaridoctor.zlys.R.id.divider1).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            findViewById(com.syteza.ngaridoctor.zlys.R.id.image).setVisibility(View.VISIBLE);
            ((TextView) findViewById(com.syteza.ngaridoctor.zlys.R.id.hint)).setText("队长");
            hospitalView.setVisibility(View.VISIBLE);
            depView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            photo.setVisibility(View.VISIBLE);

            // Name and title are joined by three spaces, giving name + "   " + title.
            nameView.setText(doctor.getName() + "   " + doctor.getProTitleText());
            depView.setText(doctor.organProfessionText);
            hospitalView.setText(doctor.getOrganText());
            // Prefixes the domain with the localized domain label and ": ", giving label + ": " +
            // domain.
            desView.setText(mActivity.getString(com.syteza.ngaridoctor.zlys.R.string.domain) + ": " + doctor.getDomain());
            DoctorUtils.displayAvatar(doctor, photo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Call this only after onCreateView, because refreshView uses the view fields assigned there.
     */
    public void setDoctor2(Doctor doctor) {
        this.doctor = doctor;
        refreshView();
    }

}
