/*
 * Shows the logged-in doctor's withdrawal records in a list. Each onStart fetches account details
 * for AppSession.doctorId. The success listener parses the "body" array by hand into
 * DoctorAccountDetail objects, copying payModeText, money, payStatusText and createDate only when
 * present. It then replaces the list's adapter with a fresh one. Failed requests are ignored, so
 * the list keeps whatever it last showed.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.DoctorAccountDetailFetch;
import com.syteza.ngaridoctor.settings.data.WithdrawRecordAdapter;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.DoctorAccountDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TixianRecordActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout rightLayout;
    private ListView listView;
    private List<DoctorAccountDetail> records;
    private WithdrawRecordAdapter adapter;

    /**
     * Does nothing, so a failed fetch leaves the list unchanged and shows no message.
     */
    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int id, String errorMessage) {

        }
    };
    private ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;

            // A response counts as successful only if its raw text contains "code":200. A fresh
            // list is built each time, so a reload replaces the records rather than appending to
            // them.
            if (result.indexOf("\"code\":200") != -1) {
                // createDate must match yyyy-MM-dd HH:mm:ss. A record whose date fails to parse is
                // still added, just without a date.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                records = new ArrayList<DoctorAccountDetail>();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray array = jsonObject.getJSONArray("body");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        DoctorAccountDetail doctorAccountDetail = new DoctorAccountDetail();
                        // isNull is true for both a missing key and a JSON null, so absent fields
                        // simply leave the setter uncalled.
                        if (!object.isNull("payModeText")) {
                            doctorAccountDetail.setPayModeText(object.getString("payModeText"));
                        }
                        if (!object.isNull("money")) {
                            doctorAccountDetail.setMoney(object.getDouble("money"));
                        }

                        if (!object.isNull("payStatusText")) {
                            doctorAccountDetail.setPayStatusText(object.getString("payStatusText"));
                        }
                        try {
                            if (!object.isNull("createDate")) {
                                doctorAccountDetail.setCreateDate(formatter.parse(object.getString("createDate")));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        records.add(doctorAccountDetail);

                    }
                    // A new adapter is set on every successful load.
                    adapter = new WithdrawRecordAdapter(getApplicationContext(), records);
                    listView.setAdapter(adapter);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_settings_activity_tixianrecord);
        initViews();
    }



    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(this.mNoDoubleClickListener);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(this.getResources().getString(R.string.ngr_settings_tixianrecord));
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lvrecord);
    }

    /**
     * Loading in onStart refetches every time the screen becomes visible again, such as on
     * returning from another activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadRecords();
    }

    private void loadRecords() {
        // doctorId is stored as text; a non-numeric value makes parseInt throw
        // NumberFormatException.
        DoctorAccountDetailFetch doctorAccountDetailFetch = new DoctorAccountDetailFetch(this, Integer.parseInt(AppSession.doctorId));
        doctorAccountDetailFetch.setSuccessListener(successListener);
        doctorAccountDetailFetch.setFailureListener(failListener);
        doctorAccountDetailFetch.execute();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            this.goBack();
        }

    }

    private void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen here, but the event is not consumed: super.onKeyDown
        // still runs and its result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }

    @Override
    public void handle(View v, Object data) {

    }

}
