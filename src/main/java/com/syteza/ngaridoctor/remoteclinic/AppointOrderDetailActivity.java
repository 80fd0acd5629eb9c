/*
 * Hosts the appointment order detail screen. onCreate asks the session whether this activity may
 * run, reads two flags and a business type from the launch intent, sets up an action bar whose
 * navigation button acts as the back key, and places a new AppointDetailFragment in the container.
 * When the activity is finishing, onPause re-initializes the session with it.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.AppSession;

/**
 * 描述：预约订单详情界面
 */
@Route(path = "/remoteclinic/appointorder")
public class AppointOrderDetailActivity extends SysFragmentActivity {

    AppointDetailFragment detailFragment;
    private int bussType;//类型
    private int appointStatus = 1;
    public boolean isOffLineAppoint = false;//是否是线下预约
    public boolean isFromPatientInfoActivity = true;//是否是从患者信息页面跳转过来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the session refuses the activity, creation stops here with no layout or fragment set
        // up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        // The default false replaces the field's initial true whenever the intent lacks this
        // extra.
        isFromPatientInfoActivity = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        isOffLineAppoint = getIntent().getBooleanExtra("isOffLineAppoint", false);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_appoint_pulltoswipe);
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_remoteclinic_appointorder_detail));
        mHintView.getActionBar().getNavigationView().setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                onBackPressed();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        detailFragment = new AppointDetailFragment();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, detailFragment).commit();

        // Runs the replace at once so the fragment is attached before onCreate returns, rather
        // than on a later pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a finishing activity re-initializes the session; an ordinary pause leaves it alone.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

}
