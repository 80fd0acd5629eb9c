/*
 * Bottom bar shown before a team consultation is accepted. Ignore calls the host's ignoreConsult
 * and accept calls agreeAndLoad(true), on the InquireDetailActivity host cast when the view is
 * created.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * @类名: TeamPendFragment
 * @类描述: 点击分组(多个医生一起接诊)中，接诊之前，底部忽略和接诊按钮所在的Cell
 */
public class TeamPendFragment extends SysFragment {

    private InquireDetailActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_team_pending, null);
        // Needed before any tap; a host of another activity class makes this cast throw
        // ClassCastException.
        this.activity = (InquireDetailActivity) getActivity();

        initViews(root);

        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int vid = v.getId();
        if (vid == R.id.btn_ingore) {
            activity.ignoreConsult();
        } else if (vid == R.id.btn_accept) {
            activity.agreeAndLoad(true);
        }
    }

    private void initViews(View root) {
        setRootView(root);
        setClickableItems(new int[]{R.id.btn_ingore, R.id.btn_accept});
    }

    @Override
    protected void init(Object obj) {
    }

}
