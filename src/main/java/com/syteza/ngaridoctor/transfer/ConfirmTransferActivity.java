/*
 * Shows the transfer-confirmation screen as one of two fragments in id_content: clinic (type 1) or
 * inpatient (type 2). resloveIntent reads the transfer detail and type. Every onStart, loadData
 * fetches the validity limit for the logged-in user's organ, and only after that request succeeds
 * does switchStep show the fragment, so limit is set before the fragment appears. Other code can
 * switch fragments through the callback from getSwitchListener. transferDetail, limit and organId
 * are public, so other classes can read them directly.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FetchConfirmTimeLimitTask;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认申请转诊
 */
public class ConfirmTransferActivity extends SysFragmentActivity {

    HintViewFramelayout hintViewLayout;

    private ConfirmClinicTransferFragment clinicFragment;
    private ConfirmInhospitalTransferFragment inhospitalFragment;
    /**
     * Holds only 1 or 2, because resloveIntent maps every other intent value to 1.
     */
    private int initialType = 1;//初始类型，从谁那里传值过来的
    private int currentType = 1;//当前类型
    public TransferDetailModel transferDetail;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView titleView;
    /**
     * Stays at this default if the limit response has a null body or the request fails.
     */
    public int limit = 1000000;//转诊单有效期
    /**
     * Filled in by loadData and reused by fetchLimit, which sends 0 if it runs before loadData has
     * set it.
     */
    public int organId = 0;

    /**
     * 转换类型的监听器
     */
    private ResultCallback switchListener = new ResultCallback() {

        @Override
        public void onResult(Object result) {
            // The result is parsed through String.valueOf, so an Integer or a numeric String both
            // work. A non-numeric value throws NumberFormatException. A number other than 1 or 2
            // commits an empty transaction and nothing changes on screen.
            currentType = Integer.parseInt(String.valueOf(result));
            showFragment(currentType);
        }
    };

    /**
     * Because super is not called, the fragment manager's state is not saved, so a recreated
     * activity starts with no restored fragments and showFragment adds fresh ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }

        setContentView(R.layout.ngr_appoint_activity_confirmtransfer);
        initViews();
    }

    @Override
    public void resloveIntent(Intent intent) {
        //取出
        transferDetail = (TransferDetailModel) intent.getSerializableExtra("transferDetailModel");
        // Anything but 2 counts as clinic. For example, a missing extra, 0 or 3 all give type 1.
        initialType = intent.getIntExtra("type", 1) == 2?2:1;//1为门诊转诊，2为住院转诊
        currentType = intent.getIntExtra("type", 1) == 2?2:1;
    }

    private void initViews(){
        hintViewLayout = (HintViewFramelayout)findViewById(R.id.hintView);
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        leftLayout = (LinearLayout) findViewById(R.id.llback);
        leftLayout.setOnClickListener(mNoDoubleClickListener);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_appoint_zhuanzhen_zhuanzhen_confirmzhuanzhentip);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen fetches the limit again and
        // re-shows the fragment for currentType.
        loadData();
    }

    private void loadData(){
        try {
            // If any link in this chain throws, the outer catch swallows it before the loading
            // dialog is shown, and no request is sent.
            organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getOrganId();
            LoadingDialog.show(this);
            FetchConfirmTimeLimitTask task = new FetchConfirmTimeLimitTask(ConfirmTransferActivity.this,organId);
            task.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        LoadingDialog.dismiss();
                        //获取转诊单有效么日期
                        JSONObject j = new JSONObject(responseInfo.result);
                        // A null body keeps the previous limit instead of throwing.
                        if(!j.isNull("body")){
                            limit = j.getInt("body");
                        }
                        // The fragment is shown only after a parse that succeeds. A JSONException
                        // skips this, leaving the dialog dismissed and no fragment shown.
                        switchStep(currentType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            task.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String message) {
                    LoadingDialog.dismiss();
                    // The error view's retry simply runs loadData again, which re-reads organId
                    // and shows the dialog again.
                    hintViewLayout.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });

                }
            });
            task.sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 再次刷新时间限制
     */
    public void fetchLimit() {
        // Unlike loadData, this shows no dialog and has no isNull check, so a null body throws
        // JSONException and leaves limit as it was. Failures are ignored.
        FetchConfirmTimeLimitTask task = new FetchConfirmTimeLimitTask(ConfirmTransferActivity.this,organId);
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    LoadingDialog.dismiss();
                    //获取转诊单有效么日期
                    JSONObject j = new JSONObject(responseInfo.result);
                    limit = j.getInt("body");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String message) {
            }
        });
        task.sendRequest();
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {

    }


    private void switchStep(int type) {
        showFragment(type);
    }

    /**
     * 展示各个步骤的fragment
     */
    private void showFragment(int type) {
        // Each fragment is created once and then hidden or shown rather than replaced, so both
        // instances keep their state across switches. On the first switch to a type, that fragment
        // is added; after that it is shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            case 1:
                if (clinicFragment == null)
                    clinicFragment = new ConfirmClinicTransferFragment();
                if (inhospitalFragment != null) {
                    transaction.hide(inhospitalFragment);
                }
                if (!clinicFragment.isAdded()) {
                    transaction.add(R.id.id_content, clinicFragment);
                } else {
                    transaction.show(clinicFragment);
                }
                break;
            case 2:
                if (inhospitalFragment == null)
                    inhospitalFragment = new ConfirmInhospitalTransferFragment();
                if (clinicFragment != null) {
                    transaction.hide(clinicFragment);
                }
                if (!inhospitalFragment.isAdded()) {
                    transaction.add(R.id.id_content, inhospitalFragment);
                } else {
                    transaction.show(inhospitalFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets this commit run from a network callback even after the
        // activity's state may have been saved.
        transaction.commitAllowingStateLoss();
    }

    public ResultCallback getSwitchListener() {
        return switchListener;
    }

    /**
     * 关闭本页面
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is still passed to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            closeActivity();
        }
    }
}
