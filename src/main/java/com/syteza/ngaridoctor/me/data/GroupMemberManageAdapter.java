/*
 * Binds a member row for group management from GetDoctorGroupAndDoctorByDoctorIdResponse.Body. The
 * member doctor fills name, title, department, hospital, domain and avatar, and the group's leader
 * value picks one of two badge drawables or hides the badge view. The badge image is set again on
 * every visible bind, so a recycled row never shows the drawable of the row it held before.
 */
package com.syteza.ngaridoctor.me.data;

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

public class GroupMemberManageAdapter<T> extends BaseRecyclerViewAdapter<T> {
    public GroupMemberManageAdapter(List<T> dataItems, int layoutId) {
        super(dataItems, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        ImageView photo = holder.getView(R.id.photo);
        TextView group_name = holder.getView(com.syteza.ngaridoctor.zlys.R.id.group_name);
        TextView title = holder.getView(com.syteza.ngaridoctor.zlys.R.id.title);
        ImageView isAdministrator = holder.getView(com.syteza.ngaridoctor.zlys.R.id.isAdministrator);
        TextView group_number = holder.getView(com.syteza.ngaridoctor.zlys.R.id.group_number);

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
        // Label, colon and space, then the domain; a null domain prints as "null".
        des.setText(AppBootstrap.getResources2().getString(com.syteza.ngaridoctor.zlys.R.string.domain) + ": " + doctor.getDomain());
        //leader值为1显示首席标识，为2显示管理员标识，其他不显示
        if (group.getLeader() != null) {
            // Leaders 1 and 2 share one view with different images, so the drawable has to be set
            // in both branches.
            if (group.getLeader() == 1) {
                isAdministrator.setVisibility(View.VISIBLE);
                isAdministrator.setImageResource(com.syteza.ngaridoctor.zlys.R.drawable.yishengguanlishouxi);
            } else if (group.getLeader() == 2) {
                isAdministrator.setVisibility(View.VISIBLE);
                isAdministrator.setImageResource(com.syteza.ngaridoctor.zlys.R.drawable.yishengguanliyuan);
            } else {
                // Other numbers use GONE, which removes the badge's space, while a null leader
                // uses INVISIBLE and keeps it; for example leader 3 collapses the gap and leader
                // null leaves a blank gap.
                isAdministrator.setVisibility(View.GONE);
            }
        } else {
            isAdministrator.setVisibility(View.INVISIBLE);
        }
        DoctorUtils.displayAvatar(doctor, photo);
        return null;
    }
}
