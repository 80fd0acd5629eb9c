/*
 * Binds each Doctor item of a RecyclerView row to its name, professional title, department and
 * hospital text, plus an avatar. The row layout must provide the ids photo, group_name, title, dep
 * and hospital.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class ConsultationJoinDoctorAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private Resources resources = AppBootstrap.getResources2();

    public ConsultationJoinDoctorAdapter(List<T> list, int layoutid) {
        super(list, layoutid);
    }


    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T item) {
        ImageView photo = (ImageView) vh.findView(R.id.photo);
        TextView name = (TextView) vh.findView(R.id.group_name);
        TextView title = (TextView) vh.findView(R.id.title);
        TextView dep = (TextView) vh.findView(R.id.dep);
        TextView hospital = (TextView) vh.findView(R.id.hospital);

        // Items must be Doctor instances whatever T is declared as, or the cast throws.
        Doctor doctor = (Doctor) item;

        name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        // The department comes from the public field organProfessionText, while the other texts
        // come from getters.
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());

        // The avatar is loaded by DoctorUtils, which receives both the entity and the target view.
        DoctorUtils.displayAvatar(doctor,photo);
        return null;
    }
}
