/*
 * Opens one appointment record by its id from the intent, loads it from the server, and shows it
 * in a sliding panel that holds a detail fragment and a transfer fragment. onCreate reads the
 * extras, sends the request, then places both fragments in the panel container, which starts
 * disabled. On success the detail fragment gets the record, and only a record with a positive
 * transfer id passes that id to the transfer fragment and enables the panel. Back presses collapse
 * an open panel before leaving.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SlidingUpPanelLayout;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.request.GetAppointRecordInfoDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.transfer.TransferDetailFragment;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;

@Route(path = "/appoint/appointorder")
public class AppointOrderDetail extends SysFragmentActivity {

    public boolean isFromPatientInfo = true;//是否通过患者详情跳入预约详情

    private int appointRecordId;
    private int tabIndex = 1;

    public boolean isOffLineAppoint = false;//是否为线下预约（true是，false否）

    TextView pullHintView;
    ImageView rotateView;
    AppointDetailFragment detailFragment;
    TransferDetailFragment transferFragment;
    private boolean panelEnabled = true;
    SlidingUpPanelLayout slidingPanel;
    View headerTranslation;
    AppointRecordResponse appointRecordResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the session refuses this activity, onCreate stops before any view, extra or request
        // is set up.
        if (AppSession.getInstance().isActivityAllowed(this) == false) {
            return;
        }

        // Both flags default to false when the extras are absent.
        isFromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        isOffLineAppoint = getIntent().getBooleanExtra("isOffLineAppoint", false);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_appoint_pulltoswipe);
        // A missing id gives 0, and loadAppointRecord then sends no request.
        appointRecordId = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        // The request is sent before the fragments and panel are created; its success callback
        // uses detailFragment, transferFragment and slidingPanel, so it needs onCreate to have
        // assigned them by the time it runs.
        loadAppointRecord();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_appoint_appointorder_detail));
        mHintView.getActionBar().getNavigationView().setOnClickListener(new ClickListener() {

            @Override
            public void onClickInternal(View view) {
                onBackPressed();
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        slidingPanel = (SlidingUpPanelLayout) findView(R.id.fragment_container);
        // Kept disabled until a record with a transfer id arrives.
        slidingPanel.setEnabled(false);


        //初始化
        transferFragment = new TransferDetailFragment();
        detailFragment = new AppointDetailFragment();


        // Detail replaces whatever is in the container and transfer is added on top, both inside
        // the panel layout.
        manager.beginTransaction().replace(R.id.fragment_container, detailFragment).commit();
        manager.beginTransaction().add(R.id.fragment_container, transferFragment).commit();
        // Runs the commits at once, so isAdded on transferFragment is true when the load callback
        // checks it.
        manager.executePendingTransactions();
        View header = LayoutInflater.from(this).inflate(R.layout.ngr_appoint_view_appointheader, null);

        headerTranslation = header.findViewById(R.id.header_translation);
        rotateView = (ImageView) header.findViewById(R.id.iv_RotateView);
        pullHintView = (TextView) header.findViewById(R.id.tv_pull_hint);
        String detailString = getResources().getString(R.string.ngr_appoint_appointorder_detail);
        String transferString = getResources().getString(R.string.ngr_appoint_appoint_transfer_order);


    }

    /**
     * Expands only from the collapsed or anchored state; an already expanded or disabled-state
     * panel is left as is.
     */
    public void expandPanel() {
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED ||
                slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * super is not called, so no state, fragment state included, is saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    /**
     * 滑动面板已经展开时候，先收起面板再退出
     */
    @Override
    public void onBackPressed() {
        // An expanded or anchored panel is collapsed first; only a collapsed panel lets back
        // finish the activity.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            // Resets the transfer list position so the panel reopens at its top.
            transferFragment.scrollToTop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only when the activity is finishing, not on a plain pause.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void loadAppointRecord() {
        // Ids of zero or less send nothing, leaving the detail fragment without data.
        if (appointRecordId <= 0) {
            return;
        }
        GetAppointRecordInfoDoctorSignRequest request = new GetAppointRecordInfoDoctorSignRequest();

        request.appointRecordId = appointRecordId;
        request.organId = AppSession.getInstance().getLoginUser().getBody()
                .getProperties().getEmployment().getOrganId();
        // The offline flag from the intent maps to 1, and anything else to 0.
        if (isOffLineAppoint) {
            request.isNotOnline = 1;
        } else {
            request.isNotOnline = 0;
        }
        request.jobNumber = AppSession.getInstance().getLoginUser().getBody()
                .getProperties().getEmployment().getJobNumber();
        request.doctorId = AppSession.doctor.doctorId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable resp) {
                appointRecordResponse = (AppointRecordResponse) resp;
                LogUtils.e("--------------------------------" + appointRecordResponse.appointRecord.getTransferId());
                // A positive transfer id decides whether the transfer part is shown and the panel
                // can slide.
                if (appointRecordResponse.appointRecord.getTransferId() > 0
                        ) {
                    // Stores the transfer id on this activity's intent under "transferid".
                    getIntent().putExtra("transferid", appointRecordResponse.appointRecord.getTransferId());
                    if (transferFragment != null && transferFragment.isAdded() && !transferFragment.isDetached()) {
                        transferFragment.setTransferId(appointRecordResponse.appointRecord.getTransferId());
                    }
                    detailFragment.setData(appointRecordResponse, View.VISIBLE);
                    // The panel becomes slidable only on this branch; without a transfer it stays
                    // disabled from onCreate.
                    slidingPanel.setEnabled(true);

                } else {
                    //如果没有关联转诊数据，则隐藏
                    detailFragment.setData(appointRecordResponse, View.GONE);
                }


            }
        }, new JsonHttpUtil.FailCallback() {
            // On failure a message is shown and the detail fragment receives no data.
            @Override
            public void onFail(int errorCode, String msg) {
                Toast.makeText(AppointOrderDetail.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
