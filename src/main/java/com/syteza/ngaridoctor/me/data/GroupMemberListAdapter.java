/*
 * Binds a group member row from GetDoctorGroupAndDoctorByDoctorIdResponse.Body, showing the member
 * doctor's name, title, department, hospital, domain and avatar, with the group's leader value
 * deciding the administrator icon. Resources are taken once at construction, and both the easeui
 * and the app R classes supply view ids, so the row layout needs all of them.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorGroupAndDoctorByDoctorIdResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Cached at construction so each bind reads the domain label without another lookup through
     * AppBootstrap.
     */
    private Resources resources = AppBootstrap.getResources2();

    public GroupMemberListAdapter(List<T> dataItems, int layoutId) {
        super(dataItems, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        ImageView photo = holder.getView(R.id.photo);
        TextView group_name = holder.getView(com.syteza.ngaridoctor.zlys.R.id.group_name);
        TextView title = holder.getView(com.syteza.ngaridoctor.zlys.R.id.title);
        ImageView isAdministrator = holder.getView(com.syteza.ngaridoctor.zlys.R.id.isAdministrator);
        TextView dep = holder.getView(com.syteza.ngaridoctor.zlys.R.id.dep);
        TextView hospital = holder.getView(R.id.hospital);
        TextView des = holder.getView(com.syteza.ngaridoctor.zlys.R.id.des);
        //医生数据
        GetDoctorGroupAndDoctorByDoctorIdResponse.Body info = (GetDoctorGroupAndDoctorByDoctorIdResponse.Body) item;
        Doctor doctor = info.getMemberDoctor();
        DoctorGroup group = info.getDoctorGroup();
        group_name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());
        // A null domain prints as "null" after the label, since string concatenation converts it.
        des.setText(resources.getString(com.syteza.ngaridoctor.zlys.R.string.domain) + ": " + doctor.getDomain());
        Integer leader = group.getLeader();
        if (leader != null) {
            // Only leader 2 shows the icon; other numbers and null give INVISIBLE, which keeps the
            // icon's space in the row.
            int status = group.getLeader() == 2 ? View.VISIBLE : View.INVISIBLE;
            isAdministrator.setVisibility(status);
        } else {
            isAdministrator.setVisibility(View.INVISIBLE);
        }
        DoctorUtils.displayAvatar(doctor, photo);
        return null;
    }
}
