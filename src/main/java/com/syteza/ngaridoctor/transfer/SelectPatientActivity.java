/*
 * Lets the doctor choose a patient: on creation it requests the doctor's used patients and lists
 * them through PatientListAdapter2. successCallback acts only on responses whose text contains a
 * 200 code; it parses the body array into Patient objects and either creates the adapter or hands
 * it the updated list. The header buttons open screens for signed, new, searched and followed
 * patients, and back finishes the activity. bussType is read from the intent and only decides
 * whether the followed-patients click is also reported to statistics.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UsedPatientsRequest;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.transfer.data.PatientListAdapter2;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/selectpatient")
public class SelectPatientActivity extends SysFragmentActivity {

    private TextView centerTitle;
    private LinearLayout backButton;
    private LinearLayout rightButton;
    private LinearLayout searchButton;
    private LinearLayout signPatientButton;
    private LinearLayout followButton;
    private ListView patientListView;
    /**
     * Created on the first successful response and appended to by each success; the adapter is
     * given this same list.
     */
    private List<Patient> patients;
    private int bussType;
    private PatientListAdapter2 patientAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_select_patient);
        // Defaults to 1 when the extra is missing; only the value 4 changes behaviour, in onClick.
        bussType = getIntent().getIntExtra("bussType", 1);
        initViews();
        loadPatients();
        // Logs the statistics event only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_Patient_select");
        }
    }

    private void loadPatients() {
        // AppSession.doctorId is a string and must parse as an integer; otherwise parseInt throws
        // before any request is sent.
        UsedPatientsRequest req = new UsedPatientsRequest(this, Integer.parseInt(AppSession.doctorId));
        req.setFailureListener(failCallback);
        req.setSuccessListener(successCallback);
        req.sendRequest();
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object data) {
    }

    private void initViews() {
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        centerTitle = (TextView) findViewById(R.id.lblcenter);
        centerTitle.setText(getString(R.string.ngr_appoint_consultation_xuanzehuanzhe));
        backButton = (LinearLayout) findViewById(R.id.llback);
        searchButton = (LinearLayout) findViewById(R.id.llsearch);
        patientListView = (ListView) findViewById(R.id.lv_patient);
        signPatientButton = (LinearLayout) findViewById(R.id.ll_signPatient);
        rightButton = (LinearLayout) findViewById(R.id.llrigtht);
        followButton = (LinearLayout) findViewById(R.id.ll_guanzhu);
        // Registers the same five ids that onClick dispatches on.
        setClickableItems(R.id.ll_signPatient, R.id.llrigtht, R.id.llsearch, R.id.llback, R.id.ll_guanzhu);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_signPatient) {
            startActivity(new Intent(this, SignPatientActivityForzhuanzhen.class));
        } else if (id == R.id.llrigtht) {
            startActivity(new Intent(this, AddPatientActivity.class));
        } else if (id == R.id.llsearch) {
            startActivity(new Intent(this, SearchPatientActivityforZhuanzhen.class));
        } else if (id == R.id.llback) {
            goBack();
        } else if (id == R.id.ll_guanzhu) {
            // The followed-patients click is counted for statistics only with bussType 4; the
            // screen opens in every case.
            if (bussType == 4) {
                EventStatistics.onEvent(this, "NRD_Patient_selectPara", "我关注的患者");
            }
            startActivity(new Intent(this, GuanzhuActivityForzhuanzhen.class));
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity, then still passes the key on to the base handler and returns its
        // result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            String result = info.result;
            // Checks the raw response text for a 200 code before parsing; any other response
            // leaves the list unchanged.
            if (result.indexOf("\"code\":200") != -1) {
                if (patients == null) {
                    patients = new ArrayList<Patient>();
                }
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("body");
                    // Hides the label when the body array is empty and shows it otherwise.
                    if (array.length() <= 0) {
                        findViewById(R.id.lbllable).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.lbllable).setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        String obj = array.getJSONObject(i).toString();
                        Patient patient = JsonUtils.fromJson(obj, Patient.class);
                        // Entries that do not map to a Patient are skipped rather than added as
                        // null.
                        if (patient != null) {
                            patients.add(patient);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The first success creates the adapter with the application context; later ones
                // pass it the list and refresh it.
                if (patientAdapter != null) {
                    patientAdapter.setPatients(patients);
                    patientAdapter.notifyDataSetChanged();
                } else {
                    patientAdapter = new PatientListAdapter2(getApplicationContext(), patients);
                    patientListView.setAdapter(patientAdapter);
                }
            }
        }
    };

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int error, String msg) {
        }
    };
}
