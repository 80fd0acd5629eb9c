/*
 * Displays why a transfer was refused, reading the same refuse cause as the failure screen but
 * inflating its own layout. The detail model is taken from the arguments under
 * "transferDetailModel" when the view is created. The cause is copied into the text view on every
 * onStart.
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

/**
 * 执行失败界面
 */
public class ZhixingRefusceFragment extends Fragment {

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

        View view = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingrefuse, null);
        // The arguments must carry the model under this key, because its transfer field is read
        // straight away.
        detailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = detailModel.transfer;

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        causeView = (TextView) view.findViewById(R.id.lblrefuseCause);
    }

    @Override
    public void onStart() {
        super.onStart();
        showRefuseCause();
    }

    private void showRefuseCause() {
        causeView.setText(transfer.getRefuseCause());
    }

}
