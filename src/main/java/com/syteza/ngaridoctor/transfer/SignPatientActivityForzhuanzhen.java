/*
 * Lists the current doctor's signed patients (AppSession.doctorId), preceded by one row per
 * signing label, and sends taps either to PatientConfirmActivity or to TagPateintForzhuanzhen. A
 * refresh calls loadTags. On success, that request appends label rows to patientList and then
 * starts loadPatients at offset 0. Each patient page appends its rows, and one separator row
 * (isfirstitem) goes before the first non-empty page after a label load. Load-more fetches further
 * pages in steps of 10, and the flags hasMorePages and firstPageLoad carry state between these
 * asynchronous callbacks. All rows sit in the single patientList that refreshAdapter hands to the
 * list adapter.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindSignPatient;
import com.syteza.ngaridoctor.action.SignRelationLabelRequest;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.PatientZhuanzhenAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;
import eh.entity.mpi.PatientZhuanzhenModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约患者列表页面
 */

public class SignPatientActivityForzhuanzhen extends SysFragmentActivity {
    private TextView titleView, labelView;
    private RefreshHandler refreshHandler;
    private LinearLayout backLayout, searchLayout, rightLayout;
    /**
     * Holds three kinds of rows: label rows (tagname set), one separator row (isfirstitem), and
     * patient rows (patient set). onItemClick tells them apart by checking tagname and then
     * patient.
     */
    private List<PatientZhuanzhenModel> patientList = new ArrayList<>();
    private PatientZhuanzhenAdapter adapter = null;
    /**
     * Paging offset sent to the server. The first patient page is requested at 0, and each
     * load-more after a successful reply moves it to 10, then 20, and so on.
     */
    private int pageOffset = 0;
    private ListView listView;
    /**
     * True between a label load and the first non-empty patient page. It makes
     * patientSuccessCallback insert the separator row only once.
     */
    private boolean firstPageLoad = false;
    public HintViewFramelayout hintView;
    /**
     * A failed or non-200 patient reply sets this to false, so the next load-more asks for the
     * same offset instead of skipping a page. loadPatients sets it back to true.
     */
    private boolean hasMorePages = true;
    private PtrClassicFrameLayout refreshFrame;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_signforzhuanzhen);
        initViews();
        // Pull-to-refresh is switched off here. Load-more stays on until patientSuccessCallback
        // sees a page shorter than 10 rows.
        refreshFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the labels. The patient offset is reset to 0 again once
                // the labels arrive.
                pageOffset = 0;
                reload();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Advance only when the previous patient request succeeded; after a failure the
                // same page is requested again.
                if(hasMorePages) {
                    pageOffset += 10;
                }
                loadPatients();

            }
        });
        // Replaces the list view found in initViews, so both the click listener and refreshAdapter
        // use the handler's list.
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(mNoDoubleItemClickListener);

    }

    /**
     * 列表数据requestHandler
     */
    private ResponseHandler.FailureListener tagFailCallback = new ResponseHandler.FailureListener() {
        // A failed label request only clears the loading hint. The first patient page is requested
        // only from tagSuccessCallback, so none is requested here.
        @Override
        public void processFail(int errorCode, String msg) {
            hintView.hideLoading();
        }
    };
    private ResponseHandler.FailureListener patientFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            hintView.hideLoading();
            hasMorePages = false;
        }
    };
    private ResponseHandler.SuccessListener patientSuccessCallback  = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> json) {
            hintView.hideLoading();
            refreshHandler.refresh();

            refreshHandler.resetHeader();
            // Success is detected by searching the raw text for "code":200, not by reading a
            // parsed code field.
            if (json.result.indexOf("\"code\":200") != -1) {            //查询患者
                try {
                    JSONArray jsonArray= null;
                    jsonArray = new JSONObject(json.result).getJSONArray("body");
                    // A page with fewer than 10 rows is taken as the last one and turns load-more
                    // off. For example, 7 rows at offset 10 ends paging, while 10 rows keeps it
                    // on.
                    if(jsonArray.length()<10)
                    refreshHandler.setLoadMoreEnabled(false);
                    // Before the first non-empty patient page after a label load, one empty model
                    // flagged isfirstitem is added to separate label rows from patient rows.
                    if(jsonArray.length()>0&&firstPageLoad) {
                        PatientZhuanzhenModel model = new PatientZhuanzhenModel();
                        model.isfirstitem = true;
                        patientList.add(model);
                        firstPageLoad = false;
                    }

                    // The empty hint appears only when the reply is empty and patientList has no
                    // label rows or patients either.
                    if(jsonArray.length()==0&&patientList.size()==0) {
                        refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);

                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each body element is mapped to a Patient through its JSON text and
                        // wrapped in a model with no tagname, which marks it as a patient row for
                        // onItemClick.
                        Patient p = JsonUtils.fromJson(jsonArray.getJSONObject(i).toString(), Patient.class);
                        PatientZhuanzhenModel model = new PatientZhuanzhenModel();
                        model.patient=p;
                        patientList.add(model);
                        firstPageLoad = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hintView.hideLoading();
                }

                // Also runs after a JSONException, so any rows added before the error are still
                // shown.
                refreshAdapter();
            } else {
                // A non-200 reply stops the next load-more from advancing the offset.
                hasMorePages = false;
            }
        }
    };
    private ResponseHandler.SuccessListener tagSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> json) {
            // Arms the separator insertion for the patient page that this success goes on to
            // request.
            firstPageLoad = true;
            int index=0;
            if (json.result.indexOf("\"code\":200") != -1) {            //查询分组
                try {
                    JSONArray array = new JSONObject(json.result).getJSONArray("body");
                    if(array.length()>0) {
                        for (index = 0; index < array.length(); index++) {
                            // Each body element is itself an array, and its first string is the
                            // label name.
                            JSONArray groups = array.getJSONArray(index);
                            PatientZhuanzhenModel model = new PatientZhuanzhenModel();
                            model.tagname=groups.getString(0);
                            patientList.add(model);
                        }

                    }else{
                        // With no labels, the empty hint is shown and the method returns without
                        // requesting any patients.
                        refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                        return;
                    }
                } catch (JSONException e) {
                    hintView.hideLoading();
                    e.printStackTrace();
                }
                refreshAdapter();
                // Patients are requested only after this load's label rows are in patientList, so
                // those labels come before the patients that follow.
                pageOffset=0;
                loadPatients();

            }
        }
    };

    /**
     * Binds the header views. The list view found here is replaced in onCreate by the refresh
     * handler's list.
     */
    private void initViews() {
        hintView = (HintViewFramelayout) this.findViewById(R.id.idhintview);
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getString(R.string.ngr_appoint_signpatient));
        backLayout = (LinearLayout) findViewById(R.id.llback);
        listView = (ListView) findViewById(R.id.listview);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        labelView = (TextView) findViewById(R.id.lbllable);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        setClickableItems(new int[]{R.id.ll_search});
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void reload() {
        loadTags();
    }

    /**
     * 查询患者列表
     */
    private void loadPatients() {
        // Marks paging as possible again; a failed or non-200 reply sets it back to false.
        hasMorePages=true;
        // Integer.parseInt throws NumberFormatException if doctorId is not a decimal integer.
        FindSignPatient findSignPatient = new FindSignPatient(this, Integer.parseInt(AppSession.doctorId), pageOffset);
        findSignPatient.setFailureListener(patientFailCallback);
        findSignPatient.setSuccessListener(patientSuccessCallback);
        findSignPatient.request();

    }

    /**
     * 查询签约标签
     */
    private void loadTags() {
        // tagSuccessCallback sets this flag again, so it is true when the first patient page
        // arrives.
        firstPageLoad=true;
        SignRelationLabelRequest signRelationLabelRequest = new SignRelationLabelRequest(this,AppSession.doctorId);
        signRelationLabelRequest.setFailureListener(tagFailCallback);
        signRelationLabelRequest.setSuccessListener(tagSuccessCallback);
        signRelationLabelRequest.fetchSignRelationLabels();
    }

    @Override
    public void handle(View v, Object param) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        // Search replaces this screen: the activity finishes right after starting the search
        // activity.
        if (id == R.id.ll_search) {
            intent = new Intent(this, SearchPatientActivityforZhuanzhen.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.llback) {
            goBack();
        }
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    /**
     * Creates the adapter from patientList on the first call and attaches it to the handler's list
     * view. Later calls only notify it that the callbacks changed patientList.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientZhuanzhenAdapter(getApplicationContext(), this.patientList);
            listView.setAdapter(adapter);
        }
    }


    /**
     * 返回，关闭当前窗体
     */
    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //判断用户是否点击了"返回键"
            goBack();
        }
        //继续执行父类的其他点击事
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is used directly as an index into patientList. Any exception, such as an
            // index outside the list, is caught and printed.
            PatientZhuanzhenModel model=patientList.get(position);
            Patient p =model.patient;
            // Rows without a tagname are patient rows. The separator row has no patient and is
            // ignored.
            if (model.tagname == null) {
                if (p == null) return;
                Intent intent = new Intent(SignPatientActivityForzhuanzhen.this, PatientConfirmActivity.class);
                intent.putExtra("patient", p);
                startActivity(intent);
            } else {//点击标签才跳转到按标签查询
                Intent intent = new Intent(getApplicationContext(), TagPateintForzhuanzhen.class);
                intent.putExtra("tagname", model.tagname);
                // tagtype 1 makes TagPateintForzhuanzhen query signed patients by label, because
                // only the value 2 selects the other query.
                intent.putExtra("tagtype",1);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
