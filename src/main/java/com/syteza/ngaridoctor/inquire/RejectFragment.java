/*
 * Shows the cancel cause of the host's consult, read once from its ConsultModel when the view is
 * created.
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
 * Shows why the host's consult was refused or cancelled. Must be hosted by InquireDetailActivity.
 */
public class RejectFragment extends SysFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_reject_reason, null);
        ConsultModel consult = ((InquireDetailActivity) getActivity()).getConsultModel();
        TextView reasonText = (TextView) view.findViewById(R.id.tv_refuse_reason);
        // With no consult loaded yet the text view keeps its layout text; a later load does not
        // update it, since the value is read only here.
        if (consult != null && consult.getConsult() != null) {
            reasonText.setText(consult.getConsult().getCancelCause());
        }
        return view;
    }

    @Override
    protected void init(Object arguments) {
    }
}
