/*
 * Shows the logged-in doctor's account records as a list, keeping only those whose inout value is
 * 2. onCreate creates one empty list and hands it to the adapter, then calls loadData, which sends
 * a single account-detail fetch. The success callback parses the JSON into that list, then
 * updateViewState picks the empty hint or the list before the adapter redraws. Pull-to-refresh and
 * load-more are switched off, and loadData is called only from onCreate, so the list is filled
 * once per instance.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorAccountDetailFetch;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindByDoctorIdAndInoutResponse;
import com.syteza.ngaridoctor.settings.data.RedrawDetailListAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.DoctorAccountDetail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 支出明细
 */

public class RedrawDetailListActivity extends SysFragmentActivity {

    /**
     * Wraps the same list object as detailList, so rows appear by adding to detailList and calling
     * notifyDataSetChanged.
     */
    private RedrawDetailListAdapter<DoctorAccountDetail> adapter;
    /**
     * Only grows: the success callback appends to it and nothing here clears it. Replacing the
     * object would cut it off from the adapter.
     */
    private List<DoctorAccountDetail> detailList;
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RefreshHandler refreshHandler;

    /**
     * Takes no extras, because the screen reads the doctor id from AppSession itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RedrawDetailListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_redraw_detail_list,
                R.id.topbar_fragment, -1);
        // Created before initRecyclerView, because the adapter is built around this exact
        // reference.
        detailList = new ArrayList<>();
        initRecyclerView(detailList);
        // loadData ignores lastId; passing true makes it show the loading hint.
        loadData(0, true);
    }

    @Override
    public void handle(View view, Object o) {
        // Top bar clicks arrive here, and only the left button id is acted on.
        if (null != view && view.getId() == R.id.left) {//左按钮
            finish();
        }
    }

    private void initRecyclerView(List<DoctorAccountDetail> detailList) {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // With refresh and load-more disabled, the frame is a static container whose hint view is
        // driven only by loadData and updateViewState.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        RecyclerView recyclerView = refreshHandler.getRecyclerView();

        adapter = new RedrawDetailListAdapter<>(detailList, R.layout.ngr_settings_item_redraw_detail);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                getResources().getColor(R.color.horizontalDivider)));
    }

    /**
     * Registered on every fetch. It runs for responses delivered as success, then checks the body
     * text itself to decide whether the call worked.
     */
    private ResponseHandler.SuccessListener responseCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // A plain substring test on the raw JSON: only text containing "code":200, with
                // exactly that spacing, counts as success. Anything else toasts a general error
                // and leaves the list and the hint untouched.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Config.jsonMapper is one object held by Config, so this format stays set on
                    // it after the call. It has to be set before readValue so yyyy-MM-dd HH:mm:ss
                    // timestamps parse.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindByDoctorIdAndInoutResponse response = objectMapper.readValue(responseInfo.result, FindByDoctorIdAndInoutResponse.class);
                    List<DoctorAccountDetail> detail = response.getBody();
                    // A null body is treated like an empty one, so the loop is skipped.
                    int len = detail == null ? 0 : detail.size();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // 只保留支出记录
                            if (detail.get(i).getInout() == 2) {
                                detailList.add(detail.get(i));
                            }
                        }
                    }
                    // Only an empty, non-null body reaches this, and load-more was already
                    // disabled in initRecyclerView.
                    if (response.getBody() != null && response.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // The view state is decided after filtering. For example, records with inout
                    // 1, 2, 1 give one row, while 1, 1 shows the empty hint even though the server
                    // returned data.
                    updateViewState();
                    adapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showResourceInContext(RedrawDetailListActivity.this,
                            R.string.ngr_settings_general_error, Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                // Parse failures are printed, show the general error toast and update the view state.
                e.printStackTrace();
                showParseError();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                showParseError();
            } catch (IOException e) {
                // JsonParseException and JsonMappingException both extend IOException, so Java
                // requires this catch to come last. All three paths print the trace and call
                // showParseError.
                e.printStackTrace();
                showParseError();
            }
        }
    };

    /**
     * Sends one fetch for the logged-in doctor's id with a success listener only. When isDrop is
     * true, the loading hint is shown.
     */
    protected void loadData(int lastId, boolean isDrop) {
        DoctorAccountDetailFetch fetch = new DoctorAccountDetailFetch(this, AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId());
        fetch.setSuccessListener(responseCallback);
        fetch.execute();
        if (isDrop) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    @Override
    public Object getInstanceParam(Object clazz) {
        // Called with a fragment instance and compared by its runtime class; any other fragment
        // gets null.
        TopbarFragment.TopbarParam param = null;
        if (clazz.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getText(R.string.ngr_settings_revenue_tixianjilu).toString());
        }
        return param;
    }

    /**
     * Updates the view before toasting, so a failed parse still swaps the loading hint for the
     * empty hint or the list.
     */
    private void showParseError() {
        updateViewState();
        ToastHelper.showResourceInContext(RedrawDetailListActivity.this,
                R.string.ngr_settings_general_error, Config.shortTimeout);
    }

    private void updateViewState() {
        if (detailList.size() == 0) {
            // The empty hint gets a null click listener, so it offers no reload action.
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().hide();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
