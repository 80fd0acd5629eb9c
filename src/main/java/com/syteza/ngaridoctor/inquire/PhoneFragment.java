/*
 * Shows the patient's message of a phone consult in a text view, read once from the host's
 * ConsultModel when the view is built.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;

import eh.entity.bus.ConsultModel;

/**
 * Shows the patient's description of a finished phone consult. Must be hosted by
 * InquireDetailActivity.
 */
public class PhoneFragment extends SysFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_phone, null);
        ConsultModel consult = ((InquireDetailActivity) getActivity()).getConsultModel();
        TextView leaveMessText = (TextView) view.findViewById(R.id.tv_leaveMess);
        // When the consult model or its consult is still null, the text keeps the layout's default
        // and is not filled in later unless the view is rebuilt.
        if (consult != null && consult.getConsult() != null) {
            leaveMessText.setText(consult.getConsult().getLeaveMess());
        }
        return view;
    }

    @Override
    protected void init(Object arguments) {
    }
}
