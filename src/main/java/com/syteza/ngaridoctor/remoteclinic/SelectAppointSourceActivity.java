/*
 * Lists the bookable appointment source dates of one doctor in a pull-to-refresh RecyclerView and
 * opens SelectAppointSourceByDateActivity for a tapped row. A clinic doctor goes straight to the
 * cloud query. Any other doctor gets loadGroupSources, which fetches grouped resources and then
 * chains the cloud query, and updateSourceDisplay then chooses which list to show and whether the
 * tab bar appears. Every path clears and refills the same sourceList object that the adapter was
 * built with. sourceType records the current data set and decides which loader a pull-to-refresh
 * runs.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.model.GroupAppointResource;
import com.syteza.ngaridoctor.http.request.QueryConsultRequest;
import com.syteza.ngaridoctor.http.response.AppointDateCloudResponse;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.http.response.QueryConsultResponse;
import com.syteza.ngaridoctor.remoteclinic.data.SelectAppointSourceAdapter;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择预约号源界面
 */
@Route(path = "/remoteclinic/appointsource")
public class SelectAppointSourceActivity extends SysFragmentActivity {
    /**
     * Taken from the KEY_DATA_SERIALIZABLE extra; its isClinic flag picks the first load path in
     * onCreate.
     */
    Doctor doctor;
    /**
     * Read from KEY_DATA_INTEGER with a default of 1; it is only passed on to the next screen.
     */
    int dataType;
    /**
     * Last consult query result, set by showConsultEmptyState.
     */
    QueryConsultResponse consultResponse;

    private PtrClassicFrameLayout refreshFrame;
    private RecyclerView recyclerView;
    private RelativeLayout sourceTypeLayout;
    private TextView normalSourceTab;
    private TextView clinicSourceTab;
    private TextView sourceHint;
    /**
     * Created on the first refreshAdapter call; later calls only notify it.
     */
    BaseRecyclerViewAdapter<AppointSourceDate> sourceAdapter;
    /**
     * Rows currently shown; loaders clear and refill this list rather than replacing it.
     */
    private ArrayList<AppointSourceDate> sourceList = new ArrayList<>();
    /**
     * Grouped resources from loadGroupSources, each group led by a header row.
     */
    private ArrayList<AppointSourceDate> groupSourceList = new ArrayList<>();
    /**
     * Cloud date sources from the query chained inside loadGroupSources.
     */
    private ArrayList<AppointSourceDate> cloudSourceList = new ArrayList<>();
    private SourceType sourceType = SourceType.NORMAL;

    /**
     * ALL is set when both lists have rows or when either step of loadGroupSources fails, so a
     * refresh in that state reruns the two-step load.
     */
    enum SourceType {
        NORMAL, CLINIC, ALL
    }

    /**
     * Owns the refresh frame and supplies both the recycler view and the hint/empty frame.
     */
    RefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_select_appoint_source);
        sourceTypeLayout = (RelativeLayout) findViewById(R.id.rl_source_type);
        // Defaults to 1 when the caller sent no value.
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        doctor = (Doctor) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        clinicSourceTab = (TextView) findViewById(R.id.tv_clinic_source);
        normalSourceTab = (TextView) findViewById(R.id.tv_normal_source);
        sourceHint = (TextView) findViewById(R.id.tv_source_hint);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // The list view comes from the handler, not from findViewById.
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_remoteclinic_selectappointsource));

        // Set up before the first load so the refresh listener is in place when results arrive.
        initRefresh();

        // A non-clinic doctor gets the grouped request plus the chained cloud request. A clinic
        // doctor gets only the cloud request, with the CLINIC type.
        if (!doctor.isClinic) {
            loadGroupSources();
        } else {    // 云门诊医生切换是否云门诊号源
            sourceType = SourceType.CLINIC;
            loadCloudSources();
        }

        // Recorded only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            EventStatistics.record(this, "NRD_NRD_Source_select");
        }

        // Registers the two tab ids that onClick handles.
        setClickableItems(new int[]{R.id.tv_normal_source, R.id.tv_clinic_source});
    }

    private void initRefresh() {
        // Auto refresh is off because onCreate already starts the first load.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever data set sourceType names. NORMAL uses the grouped request
                // alone, while ALL repeats the grouped-then-cloud sequence.
                if (sourceType == SourceType.NORMAL) {
                    loadNormalSources();
                } else if (sourceType == SourceType.CLINIC) {
                    loadCloudSources();
                } else if (sourceType == SourceType.ALL) {
                    loadGroupSources();
                }
            }
        });
    }

    /**
     * Runs when there are no rows to show and asks for the doctor's consult state. The empty view
     * gets the transfer button only when transferStatus is 1. Any other status, a null response or
     * a failed request shows the plain empty hint.
     */
    private void showConsultEmptyState() {
        QueryConsultRequest request = new QueryConsultRequest();
        request.doctorId = "" + doctor.getDoctorId();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable responseModel) {
                consultResponse = (QueryConsultResponse) responseModel;
                if (consultResponse != null && consultResponse.getTransferStatus() == 1) {
                    refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_img_source_empty, getString(R.string.ngr_remoteclinic_appoint_no_source_hint), "申请转诊", transferClickListener);
                } else {
                    refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_img_source_empty, getString(R.string.ngr_remoteclinic_appoint_no_source_hint), null);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String message) {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_img_source_empty, getString(R.string.ngr_remoteclinic_appoint_no_source_hint), null);
            }
        });
    }

    /**
     * Forwards the doctor and the "patient" extra this activity was started with, unchanged, to
     * the transfer application route.
     */
    ClickListener transferClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            //申请转诊
            ARouter.getInstance().build("/transfer/transferapplication")
                    .withSerializable("doctor", doctor)
                    .withSerializable("patient", getIntent().getSerializableExtra("patient"))
                    .navigation(SelectAppointSourceActivity.this.getActivity());
        }
    };

    /**
     * Shows the hint frame while loading. bindUntilEvent(DESTROY) ends the subscription when the
     * activity is destroyed.
     */
    private void loadCloudSources() {
        refreshHandler.getHintViewFrame().show();
        ApiClient.getInstance().create(AppointSourceApi.class)
                .query(doctor.getDoctorId() + "", 2)
                .compose(RxSchedulers.applySchedulers(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object response) {
                        AppointDateCloudResponse dateResponse = (AppointDateCloudResponse) response;
                        handleCloudResponse(dateResponse);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error the current rows stay as they were; only the refresh and hint
                        // states are closed.
                        refreshHandler.refresh();
                        refreshHandler.getHintViewFrame().hide();
                    }

                    public void handleCloudResponse(AppointDateCloudResponse dateResponse) {
                        refreshHandler.refresh();
                        refreshHandler.getHintViewFrame().hide();
                        // Cloud rows arrive ungrouped, so groupSources must run after the refill
                        // to insert the header rows.
                        sourceList.clear();
                        sourceList.addAll(dateResponse);
                        groupSources();
                        refreshAdapter();
                        // Checked after refreshAdapter, so the empty-state request starts only
                        // once the list is actually empty.
                        if(!CollectionUtils.isNotEmpty(sourceList)){
                            showConsultEmptyState();
                        }
                    }
                });
    }

    /**
     * Two chained requests. The cloud query is sent only after the grouped request succeeds, and
     * updateSourceDisplay runs only after both have returned rows.
     */
    private void loadGroupSources() {
        ApiClient.getInstance().create(AppointSourceApi.class)
                .getGroupResources(doctor.getDoctorId(), 2, 1)
                .compose(RxSchedulers.applySchedulers(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object response) {
                        AppointGroupResourcelist resourcelist = (AppointGroupResourcelist) response;
                        handleGroupResponse(resourcelist);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                        refreshHandler.refresh();
                        // Marks ALL so that the next pull-to-refresh retries the whole two-step
                        // load.
                        sourceType = SourceType.ALL;
                    }

                    public void handleGroupResponse(AppointGroupResourcelist resourcelist) {
                        refreshHandler.refresh();
                        LoadingDialog.dismiss();
                        groupSourceList.clear();
                        // Each resource adds one header row followed by its date rows. For
                        // example, resources with 3 and 1 dates give 1+3+1+1 = 6 rows. The organ
                        // name fills both the profession code and the organ text of the header.
                        for (GroupAppointResource resource : resourcelist) {
                            AppointSourceDate resourceHeader = new AppointSourceDate();
                            resourceHeader.setProfessionCode(resource.getOrganName());
                            resourceHeader.setProfessionName(resource.getProfessionName());
                            resourceHeader.setOragnIDText(resource.getOrganName());
                            groupSourceList.add(resourceHeader);
                            groupSourceList.addAll(resource.getDateSource());
                        }
                        // Nested inside the success handler, so the cloud list is fetched only
                        // after groupSourceList has been rebuilt.
                        ApiClient.getInstance().create(AppointSourceApi.class)
                                .query(doctor.getDoctorId() + "", 2)
                                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                                .subscribe(new RxObserver() {
                                    @Override
                                    public void onNext(Object response) {
                                        AppointDateCloudResponse dateResponse = (AppointDateCloudResponse) response;
                                        handleCloudResponse(dateResponse);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        refreshHandler.refresh();
                                        refreshHandler.getHintViewFrame().hide();
                                        // Same fallback as the first step: the list is left as it
                                        // was, and ALL makes a refresh retry both requests.
                                        sourceType = SourceType.ALL;
                                    }

                                    public void handleCloudResponse(AppointDateCloudResponse dateResponse) {
                                        refreshHandler.refresh();
                                        refreshHandler.getHintViewFrame().hide();
                                        cloudSourceList.clear();
                                        cloudSourceList.addAll(dateResponse);
                                        // Both lists are filled at this point; updateSourceDisplay
                                        // decides what the user sees.
                                        updateSourceDisplay();
                                    }
                                });
                    }
                });
    }

    /**
     * Same grouped request as loadGroupSources, but it writes straight into sourceList and skips
     * the cloud query. It backs the normal tab and refreshes in the NORMAL state.
     */
    private void loadNormalSources() {
        ApiClient.getInstance().create(AppointSourceApi.class)
                .getGroupResources(doctor.getDoctorId(), 2, 1)
                .compose(RxSchedulers.applySchedulers(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object response) {
                        AppointGroupResourcelist resourcelist = (AppointGroupResourcelist) response;
                        handleGroupResponse(resourcelist);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.dismiss();
                        refreshHandler.refresh();
                    }

                    public void handleGroupResponse(AppointGroupResourcelist resourcelist) {
                        refreshHandler.refresh();
                        LoadingDialog.dismiss();
                        sourceList.clear();
                        for (GroupAppointResource resource : resourcelist) {
                            AppointSourceDate resourceHeader = new AppointSourceDate();
                            resourceHeader.setProfessionCode(resource.getOrganName());
                            resourceHeader.setProfessionName(resource.getProfessionName());
                            resourceHeader.setOragnIDText(resource.getOrganName());
                            sourceList.add(resourceHeader);
                            sourceList.addAll(resource.getDateSource());
                        }
                        refreshAdapter();
                        // An empty response leads to the consult query that builds the empty view.
                        if(!CollectionUtils.isNotEmpty(sourceList)){
                            showConsultEmptyState();
                        }
                    }
                });
    }

    // 按机构+科室分组，每组前插入一个标题项
    private void groupSources() {
        // A LinkedHashMap gives the groups back in the order each was first seen, and the rows
        // inside each group keep their order. For example, rows A1, B1, A2 come out as [hdrA, A1,
        // A2, hdrB, B1].
        Map<String, ArrayList<AppointSourceDate>> groupedList = new LinkedHashMap<>();
        for (final AppointSourceDate date : sourceList) {
            // Rows group by organ id followed by profession code as one string. For example, organ
            // 12 with code "A" gives the key "12A".
            String groupKey = date.getOragnID() + date.getProfessionCode();
            if (groupedList.containsKey(groupKey)) {
                groupedList.get(groupKey).add(date);
            } else {
                groupedList.put(groupKey, new ArrayList<AppointSourceDate>());
                // The header is built from the first row of the group and carries only that row's
                // organ text and profession name.
                groupedList.get(groupKey).add(new AppointSourceDate() {
                    {
                        setOragnIDText(date.getOragnIDText());
                        setProfessionName(date.getProfessionName());
                    }
                });
                groupedList.get(groupKey).add(date);
            }
        }
        // The loop above iterates sourceList, so it can only be cleared and refilled once that
        // loop is done.
        sourceList.clear();
        for (String key : groupedList.keySet()) {
            sourceList.addAll(groupedList.get(key));
        }
    }

    /**
     * Picks the display from which of the two lists have rows. Both lists: tabs shown, hint
     * hidden, grouped rows with the normal tab highlighted, type ALL. Grouped only: hint shown,
     * type NORMAL. Cloud only: hint shown, type CLINIC. Neither: tabs hidden and the empty state
     * is requested.
     */
    private void updateSourceDisplay() {
        if (CollectionUtils.isNotEmpty(groupSourceList) && CollectionUtils.isNotEmpty(cloudSourceList)) {
            sourceTypeLayout.setVisibility(View.VISIBLE);
            sourceHint.setVisibility(View.GONE);
            sourceType = SourceType.ALL;
            sourceList.clear();
            // groupSourceList already carries its header rows, so unlike the cloud-only case it
            // needs no groupSources call.
            sourceList.addAll(groupSourceList);
            highlightTab(normalSourceTab);
            refreshAdapter();
        } else if (CollectionUtils.isNotEmpty(groupSourceList) && !CollectionUtils.isNotEmpty(cloudSourceList)) {
            sourceTypeLayout.setVisibility(View.VISIBLE);
            sourceHint.setVisibility(View.VISIBLE);
            sourceHint.setText("*温馨提示：以下号源为普通号源");
            sourceType = SourceType.NORMAL;
            sourceList.clear();
            sourceList.addAll(groupSourceList);
            refreshAdapter();
        } else if (!CollectionUtils.isNotEmpty(groupSourceList) && CollectionUtils.isNotEmpty(cloudSourceList)) {
            sourceTypeLayout.setVisibility(View.VISIBLE);
            sourceHint.setVisibility(View.VISIBLE);
            sourceHint.setText("*温馨提示：以下号源为云门诊号源");
            sourceType = SourceType.CLINIC;
            sourceList.clear();
            sourceList.addAll(cloudSourceList);
            // Cloud rows come without headers, so they are grouped after the copy.
            groupSources();
            refreshAdapter();
        } else if (!CollectionUtils.isNotEmpty(groupSourceList) && !CollectionUtils.isNotEmpty(cloudSourceList)) {
            sourceTypeLayout.setVisibility(View.GONE);
            showConsultEmptyState();
        }
    }

    /**
     * After the first call this only notifies the adapter and clears any empty view left by an
     * earlier load.
     */
    private void refreshAdapter() {
        if (sourceAdapter != null) {
            sourceAdapter.notifyDataSetChanged();
            refreshHandler.getHintViewFrame().dismissEmpty();
            return;
        }
        ArrayList<Integer> contentTypes = new ArrayList<>();
        // Two layouts, one for group headers and one for source rows, passed to the adapter in
        // that order.
        contentTypes.add(R.layout.ngr_remoteclinic_item_group_header_resource);
        contentTypes.add(R.layout.ngr_remoteclinic_item_appoint_resource);
        sourceAdapter = new SelectAppointSourceAdapter(sourceList, contentTypes);
        sourceAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSourceDate>() {
            @Override
            public void onItemClick(View view, int pos, AppointSourceDate sourceDate) {
                // Only rows of view type 1 react to taps; other rows, such as headers, do nothing.
                if (sourceAdapter.getItemViewType(pos) == 1) {
                    // A schedule with zero sources left shows a fully-booked dialog instead of
                    // opening the next screen.
                    if (sourceDate.getSourceNum() == 0) {
                        ConfirmDialog.show(getActivity(), "该条排班的号源已全部约完", null);
                        return;
                    }
                    // Blocks a cloud-clinic row when the listed doctor is the logged-in doctor,
                    // comparing the doctor id as a string with AppSession.doctorId.
                    if(sourceDate.getCloudClinic() == 1 && doctor.getDoctorId().toString().equals(AppSession.doctorId)){
                        ToastHelper.showShort("不能给自己发送远程门诊预约");
                        return;
                    }
                    Intent intent = new Intent(SelectAppointSourceActivity.this, SelectAppointSourceByDateActivity.class);
                    // These extra keys are the ones SelectAppointSourceByDateActivity reads to
                    // choose its fragment.
                    intent.putExtra("KEY_DATA_SERIALIZABLE", sourceDate);
                    intent.putExtra("doctor", doctor);
                    intent.putExtra("KEY_DATA_INTEGER", dataType);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(sourceAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_normal_source) {
            // sourceType is set before loading so that a later pull-to-refresh reloads the same
            // tab.
            sourceType = SourceType.NORMAL;
            highlightTab((TextView) v);
            loadNormalSources();
        } else if (v.getId() == R.id.tv_clinic_source) {
            sourceType = SourceType.CLINIC;
            highlightTab((TextView) v);
            loadCloudSources();
        }
    }

    private void highlightTab(TextView tv) {
        // Resets both tabs to gray first, so that only the chosen tab ends up highlighted.
        for (TextView textView : new TextView[]{normalSourceTab, clinicSourceTab}) {
            textView.setBackground(getResources().getDrawable(R.drawable.ngr_remoteclinic_corner_reg_gray));
            textView.setTextColor(Color.parseColor("#818181"));
        }
        tv.setBackground(getResources().getDrawable(R.drawable.ngr_remoteclinic_corner_reg_blue));
        tv.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
    }
}
