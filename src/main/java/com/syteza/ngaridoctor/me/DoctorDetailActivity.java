/*
 * Shows a doctor's detail screen built from a top bar and fragments, using a doctor and a group
 * list passed in Intent extras. start writes both under the keys "doctor" and "groups", and
 * resloveIntent reads them back under the same keys. getInstanceParam builds each fragment's
 * parameters from the fragment's class: the top bar's title and back icon, DcDetailFragment with
 * the doctor, or DcGroupListFragment with the groups and the doctor. Tapping the top bar's left
 * view finishes the activity.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.List;

public class DoctorDetailActivity extends SysFragmentActivity {
    private Doctor doctor;
    private List<GetLoginUserInfoResponse.Groups> groups;//团队


    /**
     * The list is cast to Serializable, so its runtime type must be serializable or the cast
     * throws ClassCastException; a null list passes through.
     */
    public static void start(Context context, Doctor doctor, List groups) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("groups", (Serializable) groups);// 团队
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the activity layout and the top bar fragment's container id to the base activity.
        super.onCreate(savedInstanceState, R.layout.activity_me_detail,
                com.hyphenate.easeui.R.id.topbar_fragment, -1);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void handle(View view, Object data) {
        // Only the top bar's left view closes the screen; other views and the data are ignored.
        if (view != null && view.getId() == com.hyphenate.easeui.R.id.left) {
            super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // The keys must match those written in start; a missing extra yields null.
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        groups = (List) intent.getSerializableExtra("groups");//团队
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // Stays null for any fragment class not matched below, and that null is returned.
        SysFragment.SysFragmentParam param = null;

        // Compares exact classes, so a subclass of one of these fragments gets no parameters; obj
        // must be non-null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            param = topbarParam;

            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            topbarParam.setText(this.getResources().getText(com.hyphenate.easeui.R.string.dc_detail_gerenxinxi).toString());
        } else if (obj.getClass() == DcDetailFragment.class) {
            DcDetailFragment.DcDetailParam detailParam = new DcDetailFragment.DcDetailParam();
            param = detailParam;

            detailParam.setLayoutId(R.layout.fragment_doctor_detail);
            // Uses the doctor field that resloveIntent fills; if that has not run yet, the
            // fragment gets null.
            detailParam.setDoctor(doctor);
        } else if (obj.getClass() == DcGroupListFragment.class) {
            DcGroupListFragment.DcGroupListParam groupListParam = new DcGroupListFragment.DcGroupListParam();
            param = groupListParam;

            groupListParam.setLayoutId(R.layout.fragment_doctor_group_list);
            groupListParam.setGroups(groups);
            groupListParam.setDoctor(doctor);
        }

        return param;
    }
}
