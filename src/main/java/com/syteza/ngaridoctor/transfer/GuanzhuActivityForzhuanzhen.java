/*
 * Shows the doctor's followed patients as one list: tag rows first, then a single marker row, then
 * patient rows fetched in pages of ten. A refresh runs loadTags, and tagCallback adds one row per
 * tag, sets firstItemPending, resets offset and calls loadPatients. patientCallback puts the
 * marker row before the first non-empty batch, appends patient rows and turns off load-more when a
 * page is short. Both callbacks fill the shared patients list and show it through refreshAdapter.
 * Clicks are routed by row kind: tag rows open the tag screen, and patient rows open confirmation
 * or the recipe service.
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindAllPatientsByDoctorIdTask;
import com.syteza.ngaridoctor.action.RelationLabelRequest;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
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
 * 关注患者界面
 */
@Route(path = "/transfer/guanzhu")
public class GuanzhuActivityForzhuanzhen extends SysFragmentActivity {


    public HintViewFramelayout hintView;

    // 头部控件
    private TextView titleView, labelView;
    private LinearLayout searchLayout, rightLayout, backLayout;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;

    /**
     * Read from the "isRecipe" extra; it picks the search target and the patient click route, and
     * is passed on to the tag screen.
     */
    private boolean isRecipe;

    //患者列表
    private ListView listView;

    // 患者AdapterList
    private List<PatientZhuanzhenModel> patients = null;
    // 患者Adapter
    private PatientZhuanzhenAdapter adapter = null;

    /**
     * Paging position in steps of ten, advanced before each load-more request and rolled back by
     * patientFailCallback, so a failed page is fetched again on retry.
     */
    private int offset = 0;

    // set after tags are loaded, so a header item is inserted before the first patients
    private boolean firstItemPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_signforzhuanzhen);
        initViews();
        // When the session refuses this activity, it returns after the views are bound but before
        // the refresh handler and listeners exist, so nothing is ever requested.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }

        isRecipe = getIntent().getBooleanExtra("isRecipe", false);
        refreshLayout = findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        // Only load-more is user-triggered here; pull-to-refresh is switched off.
        refreshHandler.setRefreshEnabled(false);
        hintView.showLoading();

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                offset=0;
                refresh();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The first load-more moves offset from 0 to 10 and asks for the second page.
                offset += 10;
                loadPatients();
            }
        });

        // Replaces the list bound in initViews with the handler's list, which is the one
        // refreshAdapter attaches the adapter to, so it must come after the handler is built.
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(mNoDoubleItemClickListener);
    }

    private void initViews() {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_appoint_zhuanzhen_merelationpatient);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        listView = (ListView) findViewById(R.id.listview);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);

        labelView = (TextView) findViewById(R.id.lbllable);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        setClickableItems(R.id.ll_search);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View item) {
        int id = item.getId();
        // Search opens the recipe search route with type 1 when isRecipe is set; otherwise it
        // opens the transfer patient search and closes this screen.
        if (id == R.id.ll_search) {
            if (isRecipe) {
                ARouter.getInstance().build("/recipe/searchforeprescribing").withInt("type", 1).navigation(this);
            } else {
                Intent intent = new Intent(this, SearchPatientActivityforZhuanzhen.class);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.llback) {
            goBack();
        }
    }

    /**
     * A tag failure only hides loading; loadPatients is never called, so the list stays empty.
     */
    private ResponseHandler.FailureListener tagFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            hintView.hideLoading();
        }
    };
    private ResponseHandler.FailureListener patientFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            hintView.hideLoading();
            // The guard keeps offset from going negative: a failed first page leaves 0, and a
            // failed load-more at 10 goes back to 0.
            if (offset >= 10) {
                offset -= 10;
            }
        }
    };
    private ResponseHandler.SuccessListener patientCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            hintView.hideLoading();
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            // Success is found by a substring search on the raw text, not by parsing the code; any
            // other reply only hides loading and resets the header.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (patients == null) {
                    patients = new ArrayList<>();
                }
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    JSONArray arry = object.getJSONArray("body");
                    // A short page means there is nothing more to fetch: 7 rows turns load-more
                    // off. A full page of 10 keeps it on, and a following empty page then turns it
                    // off.
                    if (arry.length() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // The marker row has neither tag nor patient and is added once, before the
                    // first non-empty batch, because the flag is cleared right after.
                    if (arry.length() > 0 && firstItemPending) {
                        PatientZhuanzhenModel model = new PatientZhuanzhenModel();
                        model.isfirstitem = true;
                        patients.add(model);
                        firstItemPending = false;
                    }
                    for (int i = 0; i < arry.length(); i++) {
                        Patient o = (Patient) JsonUtils.fromJson(arry.getJSONObject(i).toString(), Patient.class);
                        PatientZhuanzhenModel model = new PatientZhuanzhenModel();
                        model.patient = o;
                        patients.add(model);
                        firstItemPending = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                refreshAdapter();
            }
        }
    };
    private ResponseHandler.SuccessListener tagCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Set whatever code the tag reply has, because patients are requested in every case
            // below.
            firstItemPending = true;
            if (patients == null) {
                patients = new ArrayList<PatientZhuanzhenModel>();
            }
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    JSONArray arry = object.getJSONArray("body");
                    for (int i = 0; i < arry.length(); i++) {
                        // Each body entry is itself an array whose first element is the tag name.
                        JSONArray item = arry.getJSONArray(i);
                        PatientZhuanzhenModel model = new PatientZhuanzhenModel();
                        model.tagname = item.getString(0);
                        patients.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hintView.hideLoading();
                }
                refreshAdapter();
            }
            // Patients are requested once the tags have answered, whatever their code, so tag rows
            // always come first in the list.
            offset = 0;
            loadPatients();
        }
    };


    private void refresh() {
        loadTags();
    }

    private void loadPatients() {
        FindAllPatientsByDoctorIdTask action = new FindAllPatientsByDoctorIdTask(this, Integer.parseInt(AppSession.doctorId), offset);
        action.setFailureListener(patientFailCallback);
        action.setSuccessListener(patientCallback);
        action.sendRequest();
    }

    private void loadTags() {
        RelationLabelRequest action = new RelationLabelRequest(this, AppSession.doctorId);
        action.setFailureListener(tagFailCallback);
        action.setSuccessListener(tagCallback);
        action.fetchRelationLabels();
    }

    /**
     * The first call wraps the shared patients list in a new adapter; later calls only notify it.
     * This works because the callbacks change that same list in place.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientZhuanzhenAdapter(getApplicationContext(), patients);
            listView.setAdapter(adapter);
        }
    }

    private void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handle(View v, Object params) {

    }

    @Override
    public Object getInstanceParam(Object instance) {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            PatientZhuanzhenModel item = patients.get(position);
            Patient patient = item.patient;

            // A non-null tagname marks a tag row. A row with neither tagname nor patient is the
            // marker row, and a click on it is ignored.
            if (item.tagname == null) {
                if (patient == null) {
                    return;
                } else {
                    if (isRecipe) {
                        BaseRecipeService service = ARouter.getInstance().navigation(BaseRecipeService.class);
                        // If no recipe service is registered with the router, the click does
                        // nothing.
                        if (service != null) {
                            service.checkPatientID(this, 8, patients.get(position).patient);
                        }
                    } else {
                        Intent intent = new Intent(this, PatientConfirmActivity.class);
                        intent.putExtra("patient", patient);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), TagPateintForzhuanzhen.class);
                intent.putExtra("tagname", item.tagname);
                // The tag screen is told the tag type is 2 and whether it is in recipe mode.
                intent.putExtra("tagtype", 2);
                intent.putExtra("isRecipe", isRecipe);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
