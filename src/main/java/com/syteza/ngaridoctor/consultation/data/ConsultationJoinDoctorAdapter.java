package com.syteza.ngaridoctor.consultation.data;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.consult.AppResources;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * Doctor rows for the join list; items must be Doctor, or the cast throws ClassCastException.
 * Unlike DoctorListAdapter, the name goes into the group_name view.
 */
public class ConsultationJoinDoctorAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private Resources resources = AppBootstrap.getResources2();

    public ConsultationJoinDoctorAdapter(List<T> list, int layoutid) {
        super(list, layoutid);
    }


    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T item) {
        ImageView photo = (ImageView) vh.findView(AppResources.IdIds.photo);
        TextView name = (TextView) vh.findView(AppResources.IdIds.group_name);
        TextView title = (TextView) vh.findView(AppResources.IdIds.title);
        TextView dep = (TextView) vh.findView(AppResources.IdIds.dep);
        TextView hospital = (TextView) vh.findView(AppResources.IdIds.hospital);

        Doctor doctor = (Doctor) item;

        name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());

        // Loading the avatar, including any placeholder, is left to DoctorUtils.
        DoctorUtils.displayAvatar(doctor,photo);
        return null;
    }
}
