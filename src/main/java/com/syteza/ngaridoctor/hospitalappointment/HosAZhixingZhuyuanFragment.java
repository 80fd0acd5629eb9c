/*
 * Fills a read-only detail view of an executed hospital admission from the TransferDetailModel
 * passed in the fragment arguments. onCreateView reads the model and keeps its transfer, then
 * binds the labels. Each onStart runs fillData, which takes appointInhosp from the same model and
 * writes the department, doctor, hospital, prepayment, message and dates. Every flag field counts
 * only the value 1 as yes or have; any other value shows no or nothing. The operation row is made
 * visible only when the operation flag is 1.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;

import eh.entity.bus.AppointInhosp;
import eh.entity.bus.Transfer;

/**
 * 住院执行-详情
 */
public class HosAZhixingZhuyuanFragment extends Fragment {

    private LinearLayout operateLayout;
    private TextView zhixingName;
    private TextView suggestMoney;
    private TextView admissionTime;
    private TextView operationTime;
    private TextView describeLabel;
    private TextView departmentLabel;
    private TextView hospitalLabel;
    private TextView nearTreatLabel;
    private TextView inHospitalExamLabel;
    private TextView examLabel;
    private TextView operateLabel;
    private TransferDetailModel transferDetailModel;
    private Transfer transfer;
    private AppointInhosp appointInhosp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root's layout parameters from the XML are not applied at
        // inflation time.
        View view = inflater.inflate(R.layout.ngr_appoint_fragment_hosa_zhixingzhuyuan, null);
        // The arguments must be present and must hold the model under "transferDetailModel";
        // otherwise this line or the next one fails.
        transferDetailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = transferDetailModel.transfer;
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        operateLayout = (LinearLayout) view.findViewById(R.id.lloperate);
        zhixingName = (TextView) view.findViewById(R.id.tl_zhixing_name);
        suggestMoney = (TextView) view.findViewById(R.id.lblsuggestmoney);
        admissionTime = (TextView) view.findViewById(R.id.lblruyuantime);
        operationTime = (TextView) view.findViewById(R.id.lbloperationtime);
        describeLabel = (TextView) view.findViewById(R.id.lbldescribe);
        departmentLabel = (TextView) view.findViewById(R.id.lbldepartment);
        hospitalLabel = (TextView) view.findViewById(R.id.tv_hospital);
        nearTreatLabel = (TextView) view.findViewById(R.id.tv_is_near_treat);
        inHospitalExamLabel = (TextView) view.findViewById(R.id.tv_is_examine_in_hospital);
        examLabel = (TextView) view.findViewById(R.id.tv_is_examine_hospital);
        operateLabel = (TextView) view.findViewById(R.id.tv_is_operate);
    }

    @Override
    public void onStart() {
        super.onStart();
        fillData();
    }

    private void fillData() {
        // Read again on every start; fillData needs it to be non-null.
        appointInhosp = transferDetailModel.appointInhosp;

        departmentLabel.setText(transfer.getConfirmDepartText());
        zhixingName.setText(transfer.getConfirmDoctorText());
        hospitalLabel.setText(transfer.getTargetOrganText());

        // Shows the prepayment's string form after a yen sign.
        suggestMoney.setText("¥" + appointInhosp.getPrepayment());
        describeLabel.setText(transfer.getReturnMess());

        // The requested admission date is rendered through DateUtils.getShortWeekdayName.
        String dateText = DateUtils.getShortWeekdayName(appointInhosp.getRequestInDate());
        admissionTime.setText(dateText);
        // A value of 1 shows yes; 0 or any other value shows no.
        if (appointInhosp.getNearbyReceive() == 1) {
            nearTreatLabel.setText(getString(R.string.ngr_appoint_yes));
        }
        else {
            nearTreatLabel.setText(getString(R.string.ngr_appoint_nop));
        }

        // The two examination flags use the have/nothing strings rather than yes/no.
        if (appointInhosp.getAdmissionExam() == 1) {
            inHospitalExamLabel.setText(getString(R.string.ngr_appoint_have));
        }
        else {
            inHospitalExamLabel.setText(getString(R.string.ngr_appoint_nothing));
        }
        if (appointInhosp.getSpecialExam() == 1) {
            examLabel.setText(getString(R.string.ngr_appoint_have));
        }
        else {
            examLabel.setText(getString(R.string.ngr_appoint_nothing));
        }
        // Only this branch shows the operation row and sets its date. The else branch leaves the
        // row's visibility as the layout defines it.
        if (appointInhosp.getIsOperation() == 1) {
            operateLabel.setText(getString(R.string.ngr_appoint_yes));
            operateLayout.setVisibility(View.VISIBLE);
            String operationText = DateUtils.getShortWeekdayName(appointInhosp.getOperationDate());
            operationTime.setText(operationText);
        }
        else {
            operateLabel.setText(getString(R.string.ngr_appoint_nop));
        }
    }
}
