/*
 * Shows a remote consultation in progress: the target doctor, the receiving doctor, and the
 * confirmed time, price and address. This fragment keeps only the TransferDetailModel and reads
 * the transfer and receiveDoctor from it inside showDetails, which runs on every onStart. The
 * address row is resized after layout according to how many lines the address takes.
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

import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.resources.R;

import eh.entity.base.Doctor;
import eh.entity.bus.Transfer;

/**
 * 执行中界面-远程会诊
 */
public class ZhixingRemoteFragment extends Fragment {

    private TextView targetDoctorView;
    private TextView timeView;
    private TextView placeView;
    private TextView priceView;

    private LinearLayout addressLayout;

    /**
     * The only state taken from the arguments. The transfer is not cached in a field but read
     * again in each showDetails call.
     */
    private TransferDetailModel detailModel;

    private TextView acceptDoctorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingremote, null);
        detailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        acceptDoctorView = (TextView) view.findViewById(R.id.tv_acceptDoctor);
        targetDoctorView = (TextView) view.findViewById(R.id.tl_zhixing_name);
        timeView = (TextView) view.findViewById(R.id.tl_zhixing_time);
        placeView = (TextView) view.findViewById(R.id.tl_zhixing_place);
        priceView = (TextView) view.findViewById(R.id.tl_zhixing_money);
        addressLayout = (LinearLayout) view.findViewById(R.id.ll_address);
    }

    @Override
    public void onStart() {
        super.onStart();
        showDetails();
    }

    private void showDetails() {
        // doctor.name is read without a null check, so the model must carry receiveDoctor for the
        // screen to fill.
        Doctor doctor = detailModel.receiveDoctor;
        Transfer transfer = detailModel.transfer;
        targetDoctorView.setText(transfer.getTargetDoctorText());
        // The time is a single confirmed clinic time formatted by formatMonthDayDash. There is no
        // appointment-record fallback here.
        String time = DateUtils.formatMonthDayDash(transfer.getConfirmClinicTime());
        acceptDoctorView.setText(doctor.name);
        timeView.setText(time);
        priceView.setText("¥" + transfer.getClinicPrice());
        placeView.setText(transfer.getConfirmClinicAddr());
        // Registered after setText so the listener measures the new address text.
        adjustAddressHeight(placeView);
    }

    /**
     * Uses the same one-shot approach: the listener fires on the next layout and unregisters
     * itself. It picks WRAP_CONTENT for more than one line, and otherwise the space_60 dimension
     * from this module's resources.
     */
    private void adjustAddressHeight(final TextView placeView) {
        placeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                placeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For example, a two-line address gives getLineCount 2, so the row wraps, while a
                // one-line address gives 1 and the fixed height.
                if (placeView.getLineCount() > 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addressLayout.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    addressLayout.setLayoutParams(lp);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addressLayout.getLayoutParams();
                    lp.height = getResources().getDimensionPixelOffset(R.dimen.space_60);
                    addressLayout.setLayoutParams(lp);
                }
            }
        });
    }

}
