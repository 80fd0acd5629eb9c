/*
 * Shows the cancel cause of a transfer taken from the fragment arguments. onCreateView reads the
 * serialized TransferDetailModel under the key "transferDetailModel" and keeps its transfer.
 * onStart writes the transfer's cancel cause into the single text view, so the text is set again
 * each time the fragment starts.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.ngaridoctor.resources.R;

import eh.entity.bus.Transfer;

public class ZhixingCancelFragment extends Fragment {

    private TextView causeView;
    private TransferDetailModel detailModel;
    private Transfer transfer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingcancel, null);
        // The arguments must hold a TransferDetailModel under this key, since the cast and the
        // field access assume it is present.
        detailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = detailModel.transfer;

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        causeView = (TextView) view.findViewById(R.id.lblcancelcause);
    }

    @Override
    public void onStart() {
        super.onStart();
        showCancelCause();
    }

    private void showCancelCause() {
        causeView.setText(transfer.getCancelCause());
    }

}
