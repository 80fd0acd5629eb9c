/*
 * Binds one Doctor record into a recycler row by looking up the photo, name, title, department,
 * hospital and domain views from the holder and filling them in. Long department and hospital
 * texts are cut short with an ellipsis. The administrator badge is hidden, and the avatar is
 * handed to DoctorUtils.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class GuanzhuByDoctorAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Resources are fetched once, when the adapter is built, and reused to look up the localized
     * domain label for every row.
     */
    private Resources resources = AppBootstrap.getResources2();

    public GuanzhuByDoctorAdapter(List<T> mValues, int resourceId) {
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
        // Every list item is cast to Doctor, so any other item type throws ClassCastException
        // here.
        Doctor doctor = (Doctor) item;
        name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());

        // Department text longer than 6 characters keeps its first 6 and gains "...", so a
        // 9-character department shows as 6 characters plus the ellipsis.
        if (doctor.organProfessionText.length() > 6) {
            department.setText(doctor.organProfessionText.substring(0, 6) + "...");
        } else {
            department.setText(doctor.organProfessionText);
        }
        // Hospital text is capped at 10 characters the same way, so a 14-character name shows its
        // first 10 characters followed by "...".
        if (doctor.getOrganText().length() > 10) {
            hospital.setText(doctor.getOrganText().substring(0, 10) + "...");

        } else {
            hospital.setText(doctor.getOrganText());
        }
        // The label is the localized domain string, a colon and a space, then the doctor's domain
        // value.
        des.setText(resources.getString(com.syteza.ngaridoctor.zlys.R.string.domain) + ": " + doctor.getDomain());
        // INVISIBLE hides the badge but keeps its space in the row layout.
        isadministrator.setVisibility(View.INVISIBLE);
        DoctorUtils.displayAvatar(doctor,photo);
        return null;
    }
}
