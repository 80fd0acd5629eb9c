/*
 * Bottom bar of an accepted phone consult: it forwards the call and finish button taps to the
 * hosting InquireDetailActivity, which shows the call options or asks for confirmation before
 * ending.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * @类名: PerformingPhoneOptionsFragment
 * @类描述: 电话咨询接诊之后,底部拨打电话和结束咨询按钮所在的Cell
 */
public class PerformingPhoneOptionsFragment extends SysFragment {
    private InquireDetailActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_options_performing_phone, null);
        // The cast requires an InquireDetailActivity host and throws ClassCastException under any
        // other activity.
        this.activity = (InquireDetailActivity) getActivity();
        setRootView(root);
        setClickableItems(new int[]{R.id.btn_call, R.id.btn_finish});
        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.btn_call) {
            activity.showCallOptions();
        } else if (vid == R.id.btn_finish) {
            activity.confirmEnd();
        }
    }

    @Override
    protected void init(Object obj) {
    }
}
