/*
 * Shows the confirmed details of a transfer in progress: time, hospital, doctor, address, price,
 * return message and department. The TransferDetailModel comes from the arguments in onCreateView,
 * and showDetails fills the views on every onStart. The time comes from the first appointment
 * record when there is one, and otherwise from the confirmed clinic time. After the address text
 * is set, a one-shot layout listener sizes the address row for one line or for several.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.resources.R;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;

import java.util.List;

/**
 * 执行中界面
 */
public class ZhixingNormalClinicPlusSignFragment extends Fragment {

    private TransferDetailModel detailModel;
    private Transfer transfer;
    private TextView doctorView;
    private TextView timeView;
    private TextView placeView;
    private TextView priceView;
    private TextView descView;
    private TextView departmentView;
    private TextView hospitalView;
    private LinearLayout addressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingnormalclickplussign, null);
        detailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = detailModel.transfer;

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        doctorView = (TextView) view.findViewById(R.id.tl_zhixing_name);
        timeView = (TextView) view.findViewById(R.id.tl_zhixing_time);
        placeView = (TextView) view.findViewById(R.id.tl_zhixing_place);
        departmentView = (TextView) view.findViewById(R.id.tl_zhixing_department);
        priceView = (TextView) view.findViewById(R.id.tl_zhixing_money);
        descView = (TextView) view.findViewById(R.id.tl_zhixing_des);
        hospitalView = (TextView) view.findViewById(R.id.tv_hospital);
        addressLayout = (LinearLayout) view.findViewById(R.id.ll_address);
    }

    @Override
    public void onStart() {
        super.onStart();
        showDetails();
    }

    private void showDetails() {
        // isNotEmpty lets a null or empty record list fall through to the confirmed clinic time.
        // If that is also null, the time view is left as it was.
        if (CollectionUtils.isNotEmpty(detailModel.appointRecords)) {
            String time = DateUtils.formatDateRange(detailModel.appointRecords.get(0).getStartTime(), detailModel.appointRecords.get(0).getEndTime());
            timeView.setText(time);
        } else if (transfer.getConfirmClinicTime() != null) {
            // The fallback formats a single confirmed time through formatMonthDayDash instead of a
            // start and end range.
            String time = DateUtils.formatMonthDayDash(transfer.getConfirmClinicTime());
            timeView.setText(time);

        }
        hospitalView.setText(transfer.getConfirmOrganText());
        // A requestMode of 1 appends the literal suffix to the doctor's name, and any other mode
        // shows the name alone.
        doctorView.setText(transfer.getConfirmDoctorText() + (transfer.requestMode == 1 ? "(转诊中心)" : ""));
        placeView.setText(transfer.getConfirmClinicAddr());
        // Called after the text is set so that the line count read on the next layout reflects the
        // new address.
        adjustAddressHeight(placeView);
        // The price is concatenated in its default string form rather than passed through a
        // formatter.
        priceView.setText("¥" + transfer.getClinicPrice());
        // A null return message leaves the description view's current text in place rather than
        // clearing it.
        if (transfer.getReturnMess() != null) {
            descView.setText(transfer.getReturnMess());
        }

        List<AppointRecord> appointRecords = detailModel.appointRecords;
        // isNotEmpty guards the department the same way as the time, taking it only from the first
        // record.
        if (CollectionUtils.isNotEmpty(appointRecords)) {
            AppointRecord ar = appointRecords.get(0);
            departmentView.setText(ar.getAppointDepartName());
        }
    }

    /**
     * Waits for the next global layout, because getLineCount is only meaningful once the text has
     * been laid out. The listener removes itself on its first call, so the height is set once per
     * showDetails call.
     */
    private void adjustAddressHeight(final TextView placeView) {
        placeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                placeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A multi-line address lets the row wrap its content, while a single line fixes
                // the row at the space_60 dimension from the library resources.
                if (placeView.getLineCount() > 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addressLayout.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    addressLayout.setLayoutParams(lp);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addressLayout.getLayoutParams();
                    lp.height = getResources().getDimensionPixelOffset(com.android.syslib.R.dimen.space_60);
                    addressLayout.setLayoutParams(lp);
                }
            }
        });
    }

}
