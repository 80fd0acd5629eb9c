/*
 * Shows a confirmation screen for a received transfer, but only after it has loaded an appointment
 * limit for the logged-in doctor's organization. Each onStart calls loadData, which shows a
 * loading dialog and sends FetchConfirmTimeLimitTask. On success it stores the integer under
 * "body" in appointLimit and attaches ConfirmHosAppointFragment. A failed request or unparsable
 * JSON instead shows a retry hint, and tapping it runs loadData again. The fields
 * transferDetailModel, appointLimit and organId are public and hold what the intent and the
 * request supplied.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FetchConfirmTimeLimitTask;
import com.syteza.ngaridoctor.hospitalappointment.fragment.ConfirmHosAppointFragment;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmHosAppointActivity extends SysFragmentActivity {
    private ConfirmHosAppointFragment fragment;
    public TransferDetailModel transferDetailModel;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private TextView centerLabel;
    /**
     * Stays at 1000000 whenever the response's "body" is null or missing; in that case the
     * fragment is still shown.
     */
    public int appointLimit = 1000000;//预约限额
    HintViewFramelayout hintView;
    public int organId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView and initView, so no views are bound for this
        // instance.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentView(R.layout.ngr_appoint_activity_confirm_hosappoint);
        initView();
    }

    /**
     * Does not call the superclass, so nothing is written to outState. The fragment is rebuilt by
     * loadData on the next start instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void resloveIntent(Intent intent) {
        // Reads the model under the key "transferDetailModel"; the field is null when the extra is
        // absent.
        transferDetailModel = (TransferDetailModel) intent.getSerializableExtra("transferDetailModel");
    }

    private void initView() {
        hintView = (HintViewFramelayout) findViewById(R.id.hintView);
        // The top-right icon is made visible, but its container llrigtht is hidden on the next
        // lines, so it does not appear.
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.llback);//返回
        // The back row goes through the base class's no-double-click listener, which leads to
        // onClick below.
        backLayout.setOnClickListener(mNoDoubleClickListener);
        centerLabel = (TextView) findViewById(R.id.lblcenter);
        centerLabel.setText(R.string.ngr_appoint_confirm_receive_clinic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen fetches the limit again and replaces
        // the fragment again.
        loadData();
    }

    /**
     * 获得预约限额信息
     */
    private void loadData() {
        try {
            //得到organId
            organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getOrganId();
            LoadingDialog.show(this);

            FetchConfirmTimeLimitTask fetchTask = new FetchConfirmTimeLimitTask(this, organId);
            fetchTask.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    try {
                        // The dialog is dismissed before parsing, so it also closes when the JSON
                        // turns out to be bad.
                        LoadingDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                        // For example, {"body": 20} sets the limit to 20. A null or absent body
                        // keeps the default. A non-numeric body makes getInt throw, which leads to
                        // the retry hint.
                        if (!jsonObject.isNull("body")) {
                            appointLimit = jsonObject.getInt("body");
                        }
                        showFragment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hintView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                }
            });
            fetchTask.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int i, String s) {
                    LoadingDialog.dismiss();
                    hintView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            });
            fetchTask.sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One fragment instance is kept and reused across starts; replace attaches it again each
        // time.
        if (fragment == null) {
            fragment = new ConfirmHosAppointFragment();
        }
        transaction.replace(R.id.id_content, fragment);
        // The response can arrive after the activity's state has been saved, and a plain commit
        // would throw at that point.
        transaction.commitAllowingStateLoss();
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base class's parameter hook supplies nothing for this screen.
     */
    @Override
    public Object getInstanceParam(Object tag) {
        return null;
    }

    @Override
    public void handle(View view, Object tag) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llback) {
            goBack();
        }
    }
}
