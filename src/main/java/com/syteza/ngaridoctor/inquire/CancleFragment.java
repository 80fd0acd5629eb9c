/*
 * Shows why an inquiry was cancelled. It reads the ConsultModel from the host
 * InquireDetailActivity, fills in the cancel cause and reveals the feedback icon when the consult
 * has feedback.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;

import eh.entity.bus.ConsultModel;

public class CancleFragment extends SysFragment {
    private TextView cancelCauseText;
    private ConsultModel consult;
    private ImageView feedbackIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_inquire_reject, null);
        // The host must be an InquireDetailActivity or this cast fails; a null model leaves the
        // views as inflated.
        consult = ((InquireDetailActivity) getActivity()).getConsultModel();
        bindViews(view);
        refreshCancelInfo();
        return view;
    }

    @Override
    protected void init(Object arguments) {

    }

    private void refreshCancelInfo() {
        if (consult != null) {
            cancelCauseText.setText(consult.getConsult().getCancelCause());
            // The icon is only ever made visible here and never hidden, so otherwise it keeps the
            // layout's visibility.
            if (consult.getConsult().getFeedBack())
                feedbackIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View view) {
        cancelCauseText = (TextView) view.findViewById(R.id.tv_cancelCause);
        feedbackIcon = (ImageView) view.findViewById(R.id.is_zan);
    }
}
