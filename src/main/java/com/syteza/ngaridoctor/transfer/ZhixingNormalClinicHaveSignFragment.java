/*
 * Shows the details of a transfer in progress: price, time, hospital, doctor and department.
 * onCreateView reads the TransferDetailModel from the arguments and binds the views, and onStart
 * fills them. The time and department come from the first appointment record, and the rest comes
 * from the transfer.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.resources.R;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;

import java.util.List;

/**
 * 执行中界面
 */
public class ZhixingNormalClinicHaveSignFragment extends Fragment {

    private TransferDetailModel detailModel;
    private Transfer transfer;
    private TextView organView;
    private TextView doctorNameView;
    private TextView priceView;
    private TextView timeView;
    private TextView departmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingnormalclickhavesign, null);
        detailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = detailModel.transfer;

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        organView = (TextView) view.findViewById(R.id.lblzhixinghospital);
        doctorNameView = (TextView) view.findViewById(R.id.tl_zhixing_name);
        timeView = (TextView) view.findViewById(R.id.tl_zhixing_time);
        priceView = (TextView) view.findViewById(R.id.tl_zhixing_money);
        departmentView = (TextView) view.findViewById(R.id.tl_zhixing_department);
    }

    @Override
    public void onStart() {
        super.onStart();
        showDetails();
    }

    private void showDetails() {
        // Any exception, such as one from a null appointRecords list, ends the method at that
        // point and is only printed. Fields set before it keep their new text, and later ones keep
        // the layout text.
        try {
            // A null price leaves only the currency sign. Otherwise formatSmart formats the double
            // value of the price.
            priceView.setText(new StringBuilder().append("¥").append(transfer.getClinicPrice() == null ? ""
                    : NumberFormatUtils.formatSmart(transfer.getClinicPrice().doubleValue())).toString());
            // Only the first appointment record supplies the time range. With an empty list the
            // time view keeps its layout text.
            if (detailModel.appointRecords.size() > 0) {
                String time = DateUtils.formatDateRange(detailModel.appointRecords.get(0).getStartTime(), detailModel.appointRecords.get(0).getEndTime());
                timeView.setText(time);
            }
            List<AppointRecord> appointRecords = detailModel.appointRecords;
            organView.setText(transfer.getConfirmOrganText());
            doctorNameView.setText(transfer.getConfirmDoctorText());
            // The department also comes from the first record, so an empty list leaves the
            // department view unchanged.
            if (appointRecords.size() > 0) {
                AppointRecord ar = appointRecords.get(0);
                departmentView.setText(ar.getAppointDepartName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
