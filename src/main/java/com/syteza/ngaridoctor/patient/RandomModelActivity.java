/*
 * Lists follow-up templates of the logged-in doctor page by page and passes a tap on one of them
 * to FollowUpModelAdapter. The screen opens with a patient, with a SelectPatientsEvent, or with
 * the "isForAnotherModule" flag, and refreshAdapter uses that once to configure the adapter. A
 * pull refresh resets pageStart and the adapter, a load-more moves pageStart forward by 10, and
 * both end in requestModels, which posts a request for 10 rows starting at pageStart.
 * onModelsLoaded replaces models on the first page, appends it otherwise, and redraws the list
 * through refreshAdapter.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.FindModuleListRequest;
import com.syteza.ngaridoctor.patient.data.FollowUpModelAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;

import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/patient/followtemplate")
public class RandomModelActivity extends SysFragmentActivity {
    public HintViewFramelayout hintView;
    /**
     * Static, so the value outlives this screen and is shared by all its instances; only the
     * refresh listener sets it back to 0.
     */
    public static int pageStart;

    private int pageCount = 0;
    /**
     * Decides whether load-more advances pageStart; reloadData sets it true again before each
     * request. Example: a failed load at start 20 sets it false, so the next load-more asks for 20
     * again instead of 30.
     */
    private boolean hasMore = true;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private LayoutInflater inflater;
    private List<ModelMap> models;
    /**
     * Null makes refreshAdapter build a fresh adapter and attach it to the list.
     */
    private FollowUpModelAdapter adapter = null;
    private RefreshHandler refreshHandler;
    private LinearLayout backLayout;
    /**
     * Read from the "isForAnotherModule" extra; when true it takes precedence over any patient or
     * event extra.
     */
    private boolean fromOtherModule;

    /**
     * The Patient extra is read back by refreshAdapter when the adapter is first built.
     */
    public static void startWithPatient(Context context, Patient patient) {
        Intent intent = new Intent(context, RandomModelActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * Used when no patient is passed; the event reaches the adapter through setSelectEvent.
     */
    public static void startWithEvent(Context context, SelectPatientsEvent event) {
        Intent intent = new Intent(context, RandomModelActivity.class);
        intent.putExtra("SelectPatientsEvent", event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_random_model);
        initViews();
        fromOtherModule = getIntent().getBooleanExtra("isForAnotherModule", false);
        inflater = LayoutInflater.from(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // Auto-refresh lets the handler fire the first load itself; nothing else in onCreate sends
        // a request.
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // 下拉刷新
                pageStart = 0;
                // Clearing the adapter makes the next refreshAdapter build a new one instead of
                // updating the old one.
                adapter = null;
                reloadData();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Example: after a full first page at 0, a load-more asks for rows starting at 10.
                if (hasMore) pageStart += 10;
                reloadData();
            }
        });
        models = new ArrayList<ModelMap>();
        listView = refreshHandler.getListView();
        listView.setItemsCanFocus(false);
        // Attaches an empty adapter so the list has one before the first response arrives.
        refreshAdapter();
    }

    private void reloadData() {
        hasMore = true;
        requestModels();
    }

    private void requestModels() {
        // Load-more is switched back on for every request and switched off again when a page comes
        // back short.
        refreshHandler.setLoadMoreEnabled(true);
        FindModuleListRequest request = new FindModuleListRequest();
        request.doctorId = Integer.valueOf(AppSession.doctorId);
        request.start = pageStart;
        request.limit = 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                onModelsLoaded((ArrayList<ModelMap>) response);
            }

            public void onModelsLoaded(ArrayList<ModelMap> response) {
                // The header and loading indicators are stopped before the response is checked, so
                // they stop on a null or empty result too.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hintView.hideLoading();

                // A null response keeps the rows already shown and stops pageStart from moving on
                // the next load-more.
                if (response == null) {
                    hasMore = false;
                    return;
                }
                // Only the first page replaces the list; later pages are appended.
                if (pageStart == 0) {
                    models.clear();
                }
                if (response.size() > 0) {
                    // Fewer than 10 rows means the last page; example: 7 rows at start 20 give 27
                    // rows in all, and load-more stays off.
                    if (response.size() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    models.addAll(response);
                    refreshAdapter();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Failure works like a null response: rows are kept, indicators stop, and the next
                // load-more asks for the same page again.
                hasMore = false;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hintView.hideLoading();
            }
        });
    }

    /**
     * Reuses the adapter when one exists, so how it was configured from the intent is decided once
     * per adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setModelList(models);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FollowUpModelAdapter(this, models);
            // Order of precedence: the module flag, then the patient extra, then the event extra,
            // which may itself be absent.
            if (fromOtherModule) {
                adapter.setUseEventBus(fromOtherModule);
            } else {
                Patient patient = (Patient) getIntent().getSerializableExtra("patient");
                if (patient != null) {
                    adapter.setPatient(patient);
                } else {
                    SelectPatientsEvent event = (SelectPatientsEvent) getIntent().getSerializableExtra("SelectPatientsEvent");
                    adapter.setSelectEvent(event);
                }
            }
            listView.setAdapter(adapter);
        }
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    public Object getInstanceParam(Object instanceClass) {
        TopbarFragment.TopbarParam param = null;
        // Exact class comparison, so only TopbarFragment itself gets this layout; any other caller
        // gets null.
        if (instanceClass.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
        }
        return param;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            this.finish();
        }
    }

}
