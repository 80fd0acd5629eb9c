/*
 * A live patient search that sends a new request for the trimmed key on every text change. Each
 * change first resets the shared patients list so the old results vanish. A response is applied
 * only if its key still equals the current text; it is parsed from its "body" array into patients,
 * which one reused adapter displays. Tapping a row routes to "/emr/main" with the tapped Patient.
 * A blank key, a failed request or a non-200 response shows the empty view.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UnrelatedPatientSearchRequest;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter2;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUnRelationedPatientActivity extends SysFragmentActivity implements TextWatcher {

    private SysEditText searchEdit;
    private ListView listView;

    private Button cancelButton;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyLabel;

    private List<Patient> patients;
    private PatientListAdapter2 patientAdapter;
    /**
     * Sent with each request; nothing here changes it from 0.
     */
    public int pageIndex = 0;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_search);
        initViews();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_quesheng);
        emptyImage = (ImageView) findViewById(R.id.imgempty);

        emptyLabel = (TextView) findViewById(R.id.lblempty);

        listView = (ListView) findViewById(R.id.lvsearchpatient);

        cancelButton = (Button) findViewById(R.id.btncancel);
        cancelButton.setOnClickListener(mNoDoubleClickListener);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        searchEdit.addTextChangedListener(this);
        // Row taps go through onNoDoubleItemClick of this listener.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Patient is passed as a serializable extra; positions index patients
                // directly because the list has no header.
                ARouter.getInstance()
                        .build("/emr/main")
                        .withSerializable("patient", patients.get(position))
                        .navigation(getActivity());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.btncancel) {
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        PatientAvatarLoader.startPatientInfo(SearchUnRelationedPatientActivity.this, patients.get(position).getMpiId(), false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, deletions included, so several requests can be in flight at once.
        doSearch();
    }

    private String searchKey = "";

    private void doSearch() {
        searchKey = searchEdit.getText().toString().trim();
        // Clearing before the request means the list goes blank while the new search is pending.
        patients = new ArrayList<Patient>();
        showPatients();
        if (StringUtils.isEmpty(searchKey)) {
            showEmptyView(true);
            return;
        }

        // The doctor id string is parsed to int; a non-numeric id throws NumberFormatException.
        UnrelatedPatientSearchRequest request = new UnrelatedPatientSearchRequest(this, Integer.parseInt(AppSession.doctorId), searchKey, pageIndex);
        request.setFailureListener(failListener);
        // Captures the key this request was sent for. A late reply for an older key is dropped:
        // typing "ab" sends "a" and then "ab", and if "a" answers last, "a" does not equal
        // searchKey "ab" and is ignored.
        final String requestKey = searchKey;
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                if (requestKey.equals(searchKey)) {
                    successListener.processSuccess(responseInfo);
                }
            }
        });
        request.sendRequest();
    }

    private void showPatients() {
        // The first call creates and attaches the adapter. Later calls hand it the new list and
        // refresh it, so the adapter is set only once.
        if (patientAdapter != null) {
            patientAdapter.setPatients(patients);
            patientAdapter.notifyDataSetChanged();
        } else {
            patientAdapter = new PatientListAdapter2(getApplicationContext(), patients);
            listView.setAdapter(patientAdapter);
        }
    }

    private void showEmptyView(boolean b) {
        if (b) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);

            emptyLabel.setText(getString(R.string.ngr_patient_zhuanzhen_cannotsearchpatient));
            emptyImage.setBackgroundResource(R.drawable.ngr_patient_nowomen);
            listView.setVisibility(View.GONE);
        } else {

            emptyLayout.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);

        }
    }

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            // Shows the empty view and leaves patients unchanged.
            showEmptyView(true);
        }
    };

    private ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            String resp = responseInfo.result;
            // Success is detected by finding "code":200 in the raw text before parsing; other
            // responses show the empty view.
            if (resp.indexOf("\"code\":200") != -1) {
                patients = new ArrayList<Patient>();

                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    JSONArray patientsArray = jsonObject.getJSONArray("body");
                    List<Patient> tempPatients = (List<Patient>) JsonUtils.fromJson(patientsArray.toString(), new TypeToken<List<Patient>>() {
                    }.getType());

                    patients.addAll(tempPatients);

                    if (patientsArray.length() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the empty view is shown, and showPatients then displays the
                    // still-empty new list.
                    showEmptyView(true);
                }
                showPatients();
            } else {
                showEmptyView(true);
            }
        }
    };

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

}
