/*
 * Shows the confirmed doctor, clinic time type, address, price, return message, department and
 * hospital of a transfer. The TransferDetailModel is read from the arguments in onCreateView, and
 * its transfer is kept for showDetails, which runs on every onStart. All of the fields are taken
 * from the transfer itself, with no use of appointment records. After the address is set, its row
 * is resized once the text has been laid out.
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

import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.resources.R;

import eh.entity.bus.Transfer;

/**
 * 执行中界面
 */
public class ZhixingSpecialPlusSignFragment extends Fragment {

    private TextView timeView;
    private TextView placeView;
    private TextView priceView;
    private TextView doctorView;
    private TextView returnMessView;
    private TextView departmentView;
    private TextView organView;
    private LinearLayout addressLayout;
    private TransferDetailModel detailModel;
    private Transfer transfer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ngr_appoint_fragment_zhixingspecialplussign, null);
        detailModel = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
        transfer = detailModel.transfer;

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        departmentView = (TextView) view.findViewById(R.id.lblzhixingdepartment);
        organView = (TextView) view.findViewById(R.id.lblzhixinghospital);
        doctorView = (TextView) view.findViewById(R.id.lbltargetdoctor);
        timeView = (TextView) view.findViewById(R.id.lblclinictime);
        placeView = (TextView) view.findViewById(R.id.lblclinicplace);
        priceView = (TextView) view.findViewById(R.id.lblclinicprice);
        returnMessView = (TextView) view.findViewById(R.id.lblreturnmessage);
        addressLayout = (LinearLayout) view.findViewById(R.id.ll_address);
    }

    @Override
    public void onStart() {
        super.onStart();
        showDetails();
    }

    private void showDetails() {
        // When the model carries no transfer, every view keeps its layout text.
        if (transfer != null) {
            doctorView.setText(transfer.getConfirmDoctorText());
            // The time view shows confirmClinicTimeType read straight from the field, not a
            // formatted date.
            timeView.setText(transfer.confirmClinicTimeType);
            placeView.setText(transfer.getConfirmClinicAddr());
            adjustAddressHeight(placeView);
            // getClinicPrice is dereferenced without a null check, so the price must be set. The
            // text starts with a space before the currency sign.
            priceView.setText(" ¥" + NumberFormatUtils.formatSmart(transfer.getClinicPrice().doubleValue()));
            returnMessView.setText(transfer.getReturnMess());
            departmentView.setText(transfer.getConfirmDepartText());
            organView.setText(transfer.getConfirmOrganText());
        }
    }

    /**
     * Defers the sizing to the next global layout, when the line count of the new address is
     * known.
     */
    private void adjustAddressHeight(final TextView placeView) {
        placeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener inside the callback stops later layout passes, including
                // the one that setLayoutParams triggers, from running it again.
                placeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // More than one line lets the row wrap its content, while a single line pins it to
                // the space_60 dimension.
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
