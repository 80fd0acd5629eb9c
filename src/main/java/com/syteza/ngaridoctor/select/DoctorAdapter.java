/*
 * Recycler adapter for a doctor list with one fixed row layout. Each row shows name and
 * professional title, speciality, department and hospital, the avatar, and an optional appointment
 * badge.
 */
package com.syteza.ngaridoctor.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseRecyclerViewAdapter<Doctor> {

    /**
     * Photo and row view IDs, built once in the constructor and returned as the same list from
     * every bind.
     */
    final ArrayList<Integer> viewIds = new ArrayList<>();

    boolean showAppointBadge;

    public DoctorAdapter(List<Doctor> list, boolean showAppointBadge) {
        super(list);
        mLayouts = new ArrayList<>(1);
        mLayouts.add(R.layout.ngr_select_item_select_doctor);
        this.showAppointBadge = showAppointBadge;
        viewIds.add(R.id.iv_photo);
        viewIds.add(R.id.list_item);
    }

    @Override
    public ArrayList bindDataToView(VH vh, int position, Doctor data) {
        return fillViews(vh, position, data);
    }

    public ArrayList<Integer> fillViews(VH vh, int position, Doctor item) {
        TextView attending_disease = (TextView) vh.getView(R.id.tv_attending_disease);
        TextView department_hospital = (TextView) vh.getView(R.id.tv_department_hospital);
        TextView tv_badge = (TextView) vh.getView(R.id.view_bager);
        TextView tv_name = (TextView) vh.getView(R.id.tv_name);
        ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
        // A missing title becomes "", so the name is still followed by two spaces.
        String proTitleText = StringUtils.isEmpty(item.proTitleText) ? "" : item.proTitleText;
        tv_name.setText(item.name + "  " + proTitleText);
        // The badge is shown only when haveAppoint equals 1 and the adapter was built with
        // showAppointBadge true. Every other case sets it to GONE, which also resets a recycled
        // row that showed it before.
        if (item.haveAppoint == 1 && showAppointBadge) {
            tv_badge.setVisibility(View.VISIBLE);
        } else
            tv_badge.setVisibility(View.GONE);
        attending_disease.setText("擅长:" + item.domain);
        department_hospital.setText(item.organProfessionText + "  " + item.organText);
        DoctorUtils.displayAvatar(item, iv_photo);
        return viewIds;
    }
}
