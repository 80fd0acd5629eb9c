/*
 * Read-only fragment that shows the admission details of a transfer: target doctor, department and
 * hospital, prepayment, requested admission date, four yes/no options and, when one is planned,
 * the operation date. onCreateView reads the serialized model from the arguments and looks up the
 * views. onStart fills them, so the text is refreshed each time the fragment starts.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.appoint.R;

import eh.entity.bus.AppointInhosp;
import eh.entity.bus.Transfer;

public class ZhixingZhuyuanFragment extends Fragment {
    private TextView nameText, suggestMoneyText, ruyuanTimeText, describeText, departmentText, hospitalText,
        nearTreatText, examineInHospitalText, examineHospitalText, operateText, operationTimeText;
    /**
     * Taken from the model once in onCreateView; refreshData relies on it being set.
     */
    private Transfer transfer;
    /**
     * Replaced on every refresh, either from the model or with a local default when the model has
     * none.
     */
    private AppointInhosp appointInhosp;
    private TransferDetailModel transferDetailModel;
    private LinearLayout operateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingzhuyuan, null);
        // The arguments must carry a TransferDetailModel under this key; a missing bundle or key
        // fails here, before any view exists.
        transferDetailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = transferDetailModel.transfer;
        initViews(rootView);
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews(View root) {
        operateLayout = (LinearLayout) root.findViewById(R.id.lloperate);
        nameText = (TextView) root.findViewById(R.id.tl_zhixing_name);
        suggestMoneyText = (TextView) root.findViewById(R.id.lblsuggestmoney);
        ruyuanTimeText = (TextView) root.findViewById(R.id.lblruyuantime);
        operationTimeText = (TextView) root.findViewById(R.id.lbloperationtime);
        describeText = (TextView) root.findViewById(R.id.lbldescribe);
        departmentText = (TextView) root.findViewById(R.id.lbldepartment);
        hospitalText = (TextView) root.findViewById(R.id.tv_hospital);
        nearTreatText = (TextView) root.findViewById(R.id.tv_is_near_treat);
        examineInHospitalText = (TextView) root.findViewById(R.id.tv_is_examine_in_hospital);
        examineHospitalText = (TextView) root.findViewById(R.id.tv_is_examine_hospital);
        operateText = (TextView) root.findViewById(R.id.tv_is_operate);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Filling the views here rather than in onCreateView repeats the work on every start and
        // re-reads the model's admission data each time.
        refreshData();
    }

    private void refreshData() {
        try {
            appointInhosp = transferDetailModel.appointInhosp;
            if (appointInhosp == null) {
                // Without admission data, all four flags are 0, so the branches below show the
                // negative text. The default is not written back to the model.
                appointInhosp = new AppointInhosp();
                appointInhosp.setAdmissionExam(0);
                appointInhosp.setSpecialExam(0);
                appointInhosp.setIsOperation(0);
                appointInhosp.setNearbyReceive(0);
            }
            departmentText.setText(transfer.getConfirmDepartText());
            // requestMode 1 appends a marker to the doctor name; any other mode shows the name
            // alone.
            nameText.setText(transfer.getConfirmDoctorText() + (transfer.requestMode == 1 ? "(转诊中心)" : ""));
            hospitalText.setText(transfer.getTargetOrganText());
            suggestMoneyText.setText("¥" + appointInhosp.getPrepayment());
            describeText.setText(transfer.getReturnMess());
            String date = DateUtils.getShortWeekdayName(appointInhosp.getRequestInDate());
            ruyuanTimeText.setText(date);
            // A flag counts as set only when it equals 1; 0 or any other value takes the negative
            // branch. A null flag on a real record throws on intValue, and the catch swallows it,
            // so this view and all later ones keep their earlier text.
            if (appointInhosp.getNearbyReceive().intValue() == 1) {
                nearTreatText.setText(getString(R.string.ngr_appoint_yes));
            } else {
                nearTreatText.setText(getString(R.string.ngr_appoint_nop));
            }
            if (appointInhosp.getAdmissionExam().intValue() == 1) {
                examineInHospitalText.setText(getString(R.string.ngr_appoint_have));
            } else {
                examineInHospitalText.setText(getString(R.string.ngr_appoint_nothing));
            }
            if (appointInhosp.getSpecialExam().intValue() == 1) {
                examineHospitalText.setText(getString(R.string.ngr_appoint_have));
            } else {
                examineHospitalText.setText(getString(R.string.ngr_appoint_nothing));
            }
            if (appointInhosp.getIsOperation().intValue() == 1) {
                operateText.setText(getString(R.string.ngr_appoint_yes));
                // The operation block is made visible only here; the else branch leaves its
                // visibility as the layout or an earlier refresh set it.
                operateLayout.setVisibility(View.VISIBLE);
                String dateOpra = DateUtils.getShortWeekdayName(appointInhosp.getOperationDate());
                operationTimeText.setText(dateOpra);
            } else {
                operateText.setText(getString(R.string.ngr_appoint_nop));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
