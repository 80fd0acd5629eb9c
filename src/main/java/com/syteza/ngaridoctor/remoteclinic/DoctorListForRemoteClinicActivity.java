/*
 * Shows a paged list of remote-clinic doctors, filtered by a seven-day date strip, a hospital and
 * a department chosen on other screens, and a doctor name. Every filter change edits the shared
 * Item filter and calls loadDoctors, whose success handler advances filter.start and then replaces
 * or appends rows through showDoctors. A generation counter discards answers to superseded
 * first-page requests, and the loading flag blocks date taps while a request is in flight.
 * Hospital and department choices arrive as EventBus events between the register in onCreate and
 * the unregister in onDestroy. Tapping a doctor hands it to the latest listener that
 * ModuleDispatcher holds.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 远程门诊的医生列表页面   问题： 现在简单的根据点击模块选择列表的类型,也不考虑异常情况
 */
@Route(path = "/remoteclinic/doctorlistforremoteclinic")
public class DoctorListForRemoteClinicActivity extends SysFragmentActivity {
    private RecyclerView doctorList;
    private RecyclerView dateList;
    private PtrClassicFrameLayout refreshFrame;
    private ArrayList<DateItem> dateItems;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private TextView titleText;
    private BaseRecyclerViewAdapter<DateItem> dateAdapter;
    RefreshHandler refreshHandler;
    boolean selectMode;
    private ArrayList<Doctor> doctors;
    /**
     * Single query object shared by every load path. Its start field is the paging offset that
     * onDoctorsLoaded advances after each success, so loads that reset the list must zero it
     * first.
     */
    private Item filter = new Item();
    // true while no doctor request is pending
    private boolean loading = true;
    /**
     * Raised only by first-page requests (start 0). Each request captures the value it was sent
     * under, and its callbacks do nothing unless the counter still holds that value.
     */
    private int loadGeneration;
    ListType listType = ListType.DepartDoctors;
    /**
     * Adapter position of the highlighted day in the date strip, or -1 when no day filters the
     * list.
     */
    private int selectedDatePosition = -1;
    private Organ organ;
    private TextView hospitalText;
    private ImageView deleteHospitalIcon;
    /**
     * Business type passed on to the hospital picker, the search screen and each selected doctor.
     * The value 2 makes closed doctors unselectable.
     */
    private int dataType;

    /**
     * Launch helper. It always requests the ClinicDocotors list, which is the only type that
     * parseListType wires to a loader.
     */
    public static void start(Context context, int dataType) {
        Intent intent = new Intent(context, DoctorListForRemoteClinicActivity.class);
        intent.putExtra("ListType", ListType.ClinicDocotors.name());
        intent.putExtra("KEY_DATA_INTEGER", dataType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_remoteclinic_activity_doctorlistforremoteclinic);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Pull-to-refresh and load-more start disabled. Only initLoader turns them on, so other
        // list types never page.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnable(false);
        refreshHandler.setRefreshEnable(false);
        doctorList = refreshHandler.getRecyclerView();
        doctorList.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        doctorList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        dateList = (RecyclerView) findViewById(R.id.rcl_date);
        initViews();
        // Falls back to 4 when the launching intent has no business type.
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        EventBus.getDefault().register(this);
        // Must run after initViews and after the refresh handler exists, because for
        // ClinicDocotors it immediately sends the first request, and the callbacks use those
        // views.
        parseListType();
        initDateList();
    }

    /**
     * Sets up paging: refresh restarts from offset 0, while load-more reuses the offset left by
     * the previous success. The first page is requested at once.
     */
    private void initLoader() {
        refreshHandler.setRefreshEnable(true);
        filter.start = 0;
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                filter.start = 0;
                loadDoctors(filter);
            }
        });
        refreshHandler.setLoadMoreEnable(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDoctors(filter);
            }
        });
        loadDoctors(filter);

    }

    private void initViews() {
        hospitalText = (TextView) findViewById(R.id.tv_current_hospital);
        deleteHospitalIcon = (ImageView) findViewById(R.id.iv_delete_choosen_hospital);
        titleText = (TextView) findViewById(R.id.lblcenter);
        titleText.setText(getResources().getString(R.string.ngr_remoteclinic_appoint_clinic_doctors_title));
        // Taps on these ids come back through onClick below.
        setClickableItems(new int[]{R.id.llback, R.id.ivQuestion, R.id.llrigtht, R.id.tv_change_hospital, R.id.iv_delete_choosen_hospital, R.id.tv_current_hospital});
    }

    /**
     * 最多显示一周的坐诊时间表
     */
    private void initDateList() {
        dateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initDates();
        dateAdapter = new BaseRecyclerViewAdapter<DateItem>(dateItems, R.layout.ngr_remoteclinic_item_horizental_date) {
            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, DateItem dateItem) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Gives each of the seven day cells one seventh of the screen width, so the whole
                // week fits without scrolling; with a 1080 px screen each cell is 154 px wide.
                int itemWidth = screenWidth / 7;
                ViewGroup.LayoutParams params = vh.itemView.getLayoutParams();
                params.width = itemWidth;
                vh.itemView.setLayoutParams(params);
                TextView week = (TextView) vh.getView(R.id.tv_week);
                TextView dateText = (TextView) vh.getView(R.id.tv_date);
                week.setText(dateItem.week);
                dateText.setText(dateItem.date);
                return null;
            }
        };
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DateItem>() {
            @Override
            public void onItemClick(View view, int position, DateItem data) {
                // Taps are ignored while a doctor request is still pending.
                if (!loading) {
                    return;
                }
                // Clears the highlight on every visible cell before one is set again. Child index
                // and adapter position match here because all seven cells fit on screen.
                for (int i = 0; i < dateList.getChildCount(); i++) {
                    updateDataStyle(i, false);
                }
                // Tapping the highlighted day again removes the date filter. Tapping any other day
                // moves the highlight and filters by its yyyy-MM-dd form.
                if (selectedDatePosition == position) {
                    updateDataStyle(position, false);
                    selectedDatePosition = -1;
                    filter.date = "";
                } else {
                    updateDataStyle(position, true);
                    selectedDatePosition = position;
                    filter.date = data.date2;
                }
                // Any date change restarts paging so that the result replaces the list instead of
                // being appended to it.
                filter.start = 0;
                loadDoctors(filter);

            }

            private void updateDataStyle(int position, boolean selected) {
                View item = dateList.getChildAt(position);
                TextView week = (TextView) ViewFinder.findCachedView(item, R.id.tv_week);
                TextView dateText = (TextView) ViewFinder.findCachedView(item, R.id.tv_date);
                if (selected) {
                    week.setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
                    dateText.setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
                } else {
                    week.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                    dateText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                }
            }
        });
        dateList.setAdapter(dateAdapter);
    }

    /**
     * Builds seven entries, starting today and advancing one calendar day each time, so month and
     * year boundaries roll over correctly. Each entry holds a weekday name and an MM-dd label for
     * display, plus a yyyy-MM-dd string sent as the query date.
     */
    private void initDates() {
        dateItems = new ArrayList<>();
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 7; i++) {
            DateItem dateItem = new DateItem();
            Date date = calendar.getTime();
            dateItem.date2 = dateFormat2.format(date);
            dateItem.week = DateUtils.getShortWeekdayName(date);
            dateItem.date = dateFormat.format(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dateItems.add(dateItem);
        }
    }


    private void loadDoctors(Item query) {
        // Cleared here and set again in both onError and onDoctorsLoaded, so every request ends
        // with loading true. A first page drops the answers of the requests sent before it.
        loading = false;
        if (query.start == 0) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        // Results are delivered on the schedulers set by RxSchedulers, and the subscription ends
        // when the activity is destroyed.
        ApiClient.getInstance().create(AppointSourceApi.class).queryDoctors(query.doctorName, query.organId, query.depId, query.date, query.start, query.limit)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<DoctorListResponse>() {
                    @Override
                    public void onNext(DoctorListResponse result) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        onDoctorsLoaded(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        // Stops both spinners so that a failed refresh or load-more can be
                        // retried.
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        loading = true;
                    }

                    public void onDoctorsLoaded(DoctorListResponse result) {
                        // The append decision uses the offset after it is advanced. First page:
                        // start 0 becomes 20, and 20 > 20 is false, so rows are replaced. Second
                        // page: 20 becomes 40, which is greater than 20, so rows are appended.
                        filter.start += filter.limit;
                        showDoctors(result, filter.start > filter.limit);
                        // An empty page switches load-more off, so paging stops at the first empty
                        // answer until a reset load returns rows again.
                        if (CollectionUtils.isNotEmpty(result)) {
                            refreshHandler.setLoadMoreEnable(true);
                        } else {
                            refreshHandler.setLoadMoreEnable(false);
                        }
                        refreshHandler.refreshComplete();
                        refreshHandler.loadMoreComplete();
                        loading = true;
                    }
                });
    }

    /**
     * Posted by the hospital selection screen. It resets paging, doctorName and depId but keeps
     * date.
     */
    public void onEventMainThread(Organ organ) {
        hospitalText.setText("当前：".concat(organ.getName()));
        deleteHospitalIcon.setVisibility(View.VISIBLE);
        // Kept so that a later department event can rebuild the hospital label.
        this.organ = organ;
        filter.organId = organ.organId;
        // A department belongs to one hospital, so any previous department filter is dropped along
        // with the name filter.
        filter.depId = 0;
        filter.start = 0;
        filter.doctorName = null;
        loadDoctors(filter);
    }


    public void onEventMainThread(Department department) {
        // Shows the current hospital followed by the selected department name only.
        hospitalText.setText((organ != null ? "当前：".concat(organ.getName()) : hospitalText.getText()) + " " + department.getName());
        filter.doctorName = null;
        filter.start = 0;
        // The hospital and date filters stay. Only the department changes, and paging restarts.
        filter.depId = department.getDeptId();
        loadDoctors(filter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the hospital also drops the date highlight. A fresh Item empties every filter
        // field and sets start to 0, so the reload replaces the list.
        if (id == R.id.iv_delete_choosen_hospital) {
            deleteHospitalIcon.setVisibility(View.GONE);
            hospitalText.setText(getString(R.string.ngr_remoteclinic_remote_clinic_doctorlist_hint));
            organ = null;
            resetDateColors();
            selectedDatePosition = -1;
            filter = new Item();
            loadDoctors(filter);

        } else if (id == R.id.tv_change_hospital) {
            deleteHospitalIcon.setVisibility(View.GONE);
            deleteHospitalIcon.setVisibility(View.GONE);
            Intent intent = new Intent(this, SelectHospistalForRemoteClinicActivity.class);
            intent.putExtra("fromType", "remoteClinic");
            intent.putExtra("KEY_DATA_INTEGER", dataType);
            startActivity(intent);
        } else if (id == R.id.tv_current_hospital) {
            deleteHospitalIcon.setVisibility(View.GONE);
            Intent intent = new Intent(this, SelectHospistalForRemoteClinicActivity.class);
            intent.putExtra("fromType", "remoteClinic");
            intent.putExtra("KEY_DATA_INTEGER", dataType);
            startActivity(intent);
        } else if (id == R.id.llback) {
            finish();
        } else if (id == R.id.ivQuestion) {
            WebViewActivity.start(this, Config.remoteClinicUrl, "");
        } else if (id == R.id.llrigtht) {
            SearchForRemoteClinicActivity.start(this, "searchdoctor", dataType);
        }
    }

    private void parseListType() {
        // The ListType extra must be present and must name a constant, or valueOf throws. Only
        // ClinicDocotors starts loading; other types leave the list empty with paging disabled.
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType) {
            case ClinicDocotors:
                initLoader();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public enum ListType {
        ClinicDocotors, //我的远程门诊医生为key
        SearchDoctors,//搜索
        RelationDoctors,//关联医生为key
        DepartDoctors //科室列表为key
    }

    /**
     * Query sent to queryDoctors. An empty or null date, zero ids and a null name mean that the
     * filter is not applied. limit is the fixed page size of 20, and start is the row offset of
     * the next page.
     */
    public static class Item implements Serializable {
        public String date;
        public int depId;
        public String doctorName;
        public int organId;
        public final int limit = 20;
        public int start;
    }

    /**
     * One cell of the date strip: week and date are the displayed labels, and date2 is the value
     * sent as the query date.
     */
    public static class DateItem implements Serializable {
        public String week;
        public String date;
        public String date2;
        public boolean isClick;
    }

    /**
     * The first call builds the adapter, its click handling and the layout. Later calls only swap
     * in or append rows, so the adapter is created once per activity. A null result counts as an
     * empty page.
     */
    private void showDoctors(List<Doctor> result, boolean isAppend) {
        if (result == null) {
            result = new ArrayList<>();
        }
        if (doctorAdapter != null) {
            if (isAppend) {
                doctorAdapter.addDataList(result);
            } else {
                doctorAdapter.setDataList(result);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty hint depends on the adapter's whole data set, so an empty appended page
            // keeps the rows already shown visible.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
            }
            return;
        }
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.iv_photo);
        viewIds.add(R.id.list_item);
        doctors = new ArrayList<>();
        doctors.addAll(result);
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_remoteclinic_item_select_doctor) {

            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor) {

                TextView tvAttending = (TextView) vh.getView(R.id.tv_attending_disease);
                TextView tvDepartmentHospital = (TextView) vh.getView(R.id.tv_department_hospital);
                TextView tvBagerView = (TextView) vh.getView(R.id.view_bager);
                TextView name = (TextView) vh.getView(R.id.tv_name);
                ImageView ivDoctorPhoto = (ImageView) vh.getView(R.id.iv_photo);
                String proTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                name.setText(doctor.name + "  " + proTitle);
                // The appointment badge depends on haveAppoint and selectMode, but the
                // ClinicDocotors check below hides it for that list type.
                if (doctor.haveAppoint == 1 && !selectMode) {
                    tvBagerView.setVisibility(View.VISIBLE);
                } else {
                    tvBagerView.setVisibility(View.GONE);
                }
                tvAttending.setText("擅长:" + doctor.domain);
                tvDepartmentHospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUtils.displayAvatar(doctor, ivDoctorPhoto);
                if (listType == ListType.ClinicDocotors) {
                    tvBagerView.setVisibility(View.GONE);
                }
                // Returns the two ids that the item click handler tells apart: the photo opens the
                // doctor's profile, and the row selects the doctor.
                return viewIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, final Doctor doctor) {
                int id = view.getId();
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo(DoctorListForRemoteClinicActivity.this, doctor.doctorId);
                } else if (id == R.id.list_item) {
                    // For business type 2, a doctor who is not open only gets an alert and is not
                    // selected.
                    if (dataType == 2 && !doctor.isOpen) {
                        ConfirmDialog.showAlert(getActivity(), getString(R.string.ngr_remoteclinic_hint_dialog_doctor_notopen), null);
                        return;
                    }
                    // In select mode on a department list, the doctor goes out as a DoctorEvent,
                    // and only if a DoctorEventListener is registered. Otherwise the latest
                    // DoctorListener gets the doctor, marked with isClinic when the list shows
                    // clinic doctors.
                    if (listType == ListType.DepartDoctors && selectMode) {
                        doctor.bussType = dataType;
                        DoctorEventListener listener = ModuleDispatcher.getInstance().getLatest(DoctorEventListener.class);
                        if (listener != null) {
                            listener.onDoctorEvent(new DoctorEvent(doctor));
                        }
                    } else {
                        doctor.bussType = dataType;
                        if (listType == ListType.ClinicDocotors) {
                            doctor.isClinic = true;
                        } else {
                            doctor.isClinic = false;
                        }
                        ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
                    }

                }
            }
        });
        doctorList.setItemAnimator(new DefaultItemAnimator());
        doctorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        doctorList.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Resets every visible date cell to the secondary text colour. The caller also clears
     * selectedDatePosition so that the highlight and the filter agree.
     */
    private void resetDateColors() {
        for (int i = 0; i < dateList.getChildCount(); i++) {
            View viewItem = dateList.getChildAt(i);
            TextView week = (TextView) ViewFinder.findCachedView(viewItem, R.id.tv_week);
            TextView dateText = (TextView) ViewFinder.findCachedView(viewItem, R.id.tv_date);
            week.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            dateText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        }
    }
}
