/*
 * Bottom bar shown before a consult is taken: ignore and accept taps are forwarded to the hosting
 * InquireDetailActivity, which does all the work.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * @类名: PhonePendFragment
 * @类描述: 电话咨询(及非团队图文以外的咨询)接单之前,底部忽略和接诊按钮所在的Cell
 */
public class PhonePendFragment extends SysFragment {

    private InquireDetailActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_phone_pending, null);
        // Requires an InquireDetailActivity host; any other host makes this cast throw.
        this.activity = (InquireDetailActivity) getActivity();
        setRootView(root);
        setClickableItems(new int[]{R.id.btn_ingore, R.id.btn_accept});
        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.btn_ingore) {
            activity.ignoreConsult();
        } else if (vid == R.id.btn_accept) {
            // Passes true; how agreeAndLoad uses that flag is decided in the host.
            activity.agreeAndLoad(true);
        }
    }

    @Override
    protected void init(Object obj) {
    }
}
