/*
 * Fills one recycler row with a Doctor's photo, name, title, department, hospital and domain,
 * using the same view ids as GuanzhuByDoctorAdapter. Unlike that adapter, it shows the department
 * and hospital text in full and removes the administrator badge from the layout; the avatar is
 * loaded through DoctorUtils.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class MyRelationDoctorListAdapter<T> extends BaseRecyclerViewAdapter<T>{
    public MyRelationDoctorListAdapter(List<T> mValues, int resourceId) {
        super(mValues, resourceId);
    }

    /**
     * 将动态数据绑定到View上显示
     */
    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        TextView name = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.group_name);
        TextView title = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.title);
        ImageView isadministrator = (ImageView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.isAdministrator);
        TextView department = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.dep);
        TextView hospital = (TextView) holder.getView(R.id.hospital);
        TextView des = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.des);
        // The cast assumes every item in the list is a Doctor.
        Doctor doctor = (Doctor) item;
        // GONE removes the badge and the space it would take, so the other views shift to fill it.
        isadministrator.setVisibility(View.GONE);
        name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        // The department and hospital texts are set uncut, whatever their length.
        department.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());
        // The domain label comes from the row view's own Resources rather than a cached field,
        // followed by a colon, a space and the doctor's domain.
        des.setText(des.getResources().getString(com.syteza.ngaridoctor.zlys.R.string.domain) + ": " + doctor.getDomain());
        DoctorUtils.displayAvatar(doctor,photo);
        return null;
    }
}
