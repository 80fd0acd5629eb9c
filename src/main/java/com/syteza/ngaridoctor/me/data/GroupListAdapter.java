/*
 * Binds one row per group of the logged-in doctor, read from GetLoginUserInfoResponse.Groups; each
 * row shows the member doctor's shortened name, title, department with hospital, domain and
 * avatar.
 */
package com.syteza.ngaridoctor.me.data;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public GroupListAdapter(List<T> dataItems, int layoutId) {
        super(dataItems, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        ImageView photo = holder.getView(R.id.photo);
        TextView group_name = holder.getView(com.syteza.ngaridoctor.zlys.R.id.group_name);
        TextView group_number = holder.getView(com.syteza.ngaridoctor.zlys.R.id.group_number);
        TextView dep = holder.getView(com.syteza.ngaridoctor.zlys.R.id.dep);
        TextView des = holder.getView(com.syteza.ngaridoctor.zlys.R.id.des);
        //医生数据
        GetLoginUserInfoResponse.Groups info = (GetLoginUserInfoResponse.Groups) item;
        Doctor doctor = info.getMemberDoctor();
        info.getDoctorGroup();
        group_name.setText(SystemUtils.ellipsize(doctor.getName(), 6));//限制医生名称长度
        group_number.setText(doctor.getProTitleText());
        // Department and hospital share one view, joined by two spaces.
        dep.setText(doctor.organProfessionText + "  " + doctor.getOrganText());
        String domain = doctor.getDomain();
        // An empty domain or the literal text "null" is replaced by an empty string on the doctor
        // object itself, so the row shows only the label and colon, and the item keeps the blank
        // value on later binds.
        if (StringUtils.isEmpty(domain) || doctor.getDomain().equals("null")) {
            doctor.setDomain("");
        }
        // The label comes from the view's own resources rather than AppBootstrap.
        des.setText(des.getResources().getText(com.syteza.ngaridoctor.zlys.R.string.domain) + ": " + doctor.getDomain());
        DoctorUtils.displayAvatar(doctor, photo);
        return null;
    }
}
