/*
 * Lists the patients with follow-up work for the logged-in doctor on the selected day, split into
 * three headed sections (manual, pre and visit), with pull-to-refresh and load-more. onResume
 * calls onRefresh, which resets the paging cursor and requests a page of 10 through loadForMode
 * and requestTodayData. handleResponse appends each section's rows under a header that is added
 * once per refresh, then counts the data rows to decide which section and offset the next
 * load-more asks for. The items list shared with TodayTaskAdapter, the three header flags,
 * sectionType/sectionIndex and the refreshing flag are the state these calls share; refreshing
 * decides whether a response replaces or extends the list.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.response_legency.QueryCalendarResponse;
import com.syteza.ngaridoctor.patient.data.TodayTaskAdapter;
import com.syteza.ngaridoctor.patient.http.request.FollowUpdateService_UpdateTodayManageSysMsgRead;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.materialcalendarview.CalendarDay;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reachable by ARouter at this path as well as through start. onCreate only builds views, and the
 * first data load comes from onResume.
 */
@Route(path = "/patient/todaymanagementpatient")
public class TodayManagementPatientActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_today_management);
        initView();
        initData();
    }

    /**
     * When settingFlag is true, initView shows a settings button and posts a request to mark
     * today's management messages read.
     */
    public static void start(Context context, boolean settingFlag) {
        Intent intent = new Intent(context, TodayManagementPatientActivity.class);
        intent.putExtra("settingFlag", settingFlag);
        context.startActivity(intent);
    }

    private TodayTaskAdapter adapter;
    /**
     * Holds the latest response. It is still null when the adapter is constructed and reaches the
     * adapter later through setSummary.
     */
    private QueryTodayManagementResponse todayManagementData;
    /**
     * These per-section lists are replaced by the response's own lists on each handleResponse, so
     * the initial empty lists are only placeholders.
     */
    private List<QueryTodayManagementResponse.CompletedBean> manualData = new ArrayList<>();
    private List<QueryTodayManagementResponse.CompletedBean> preData = new ArrayList<>();
    private List<QueryTodayManagementResponse.CompletedBean> visitData = new ArrayList<>();
    /**
     * Server totals per section. handleResponse uses them both in header text and to locate the
     * next page.
     */
    private int manualCount;
    private int preCount;
    private int visitCount;
    private RefreshHandler refreshHandler;
    private TextView dateView;
    private TextView weekView;
    /**
     * Set true by onRefresh and false by onLoadMore before the request, so handleResponse knows
     * whether to clear items first.
     */
    private boolean refreshing;
    private ListView listView;
    private void initData() {

    }
    /**
     * Built in initView and used by every load, so it must exist before onResume triggers the
     * first request.
     */
    private SimpleDateFormat dateFormat;
    private PtrClassicFrameLayout refreshFrame;
    private TextView titleView;
    private ImageView centerImage;

    private void initView() {
        // Defaults to false when the extra is absent.
        boolean settingFlag = getIntent().getBooleanExtra("settingFlag", false);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        weekView = (TextView) findViewById(R.id.tv_time_week);
        dateView = (TextView) findViewById(R.id.tv_time_date);
        Date date = new Date();
        String formatWeek = DateUtils.getShortWeekdayName(date);
        String formatDate = DateUtils.formatDate(date);
        if (!StringUtils.isEmpty(formatWeek)) {
            weekView.setText(formatWeek);
        }
        if (!StringUtils.isEmpty(formatDate)) {
            dateView.setText(formatDate);
        }
        if (settingFlag) {
            ImageView imageView = (ImageView) findViewById(R.id.iv_top_right);
            LinearLayout llrigtht = (LinearLayout) findViewById(R.id.llrigtht);
            imageView.setBackground(null);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ngr_patient_setting);
            llrigtht.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsRemindSettingActivity.start(TodayManagementPatientActivity.this);
                }
            });
            // Both callbacks are empty, so the outcome of the read-mark request has no effect on
            // the screen.
            JsonHttpUtil.postRequest(new FollowUpdateService_UpdateTodayManageSysMsgRead(), new JsonHttpUtil.SuccessCallback<Serializable>() {
                @Override
                public void onSuccess(Serializable bean) {
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int statusCode, String errorMsg) {
                }
            });
        }
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Auto refresh is off, and the first load instead comes from onResume calling onRefresh.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(this);
        refreshHandler.setLoadMoreListener(this);
        listView = refreshHandler.getPinnedSectionListView();

        int[] layoutxml = {R.layout.ngr_patient_item_pinner_title, R.layout.ngr_patient_item_calendar};
        // handleResponse only changes this list in place and then notifies the adapter it was
        // handed to, so the list object must stay the same for the adapter to see new rows.
        items = new ArrayList<>();
        adapter = new TodayTaskAdapter(items, todayManagementData, layoutxml, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are CompletedBeans carrying only tagText, so their patient is null
                // and tapping a header does nothing.
                if (items.get(position).patient == null) return;
                PatientAvatarLoader.startPatientInfo(TodayManagementPatientActivity.this, items.get(position).patient.getMpiId());
            }
        });


        titleView = (TextView) findViewById(R.id.tv_center_title);
        titleView.setText(getString(R.string.ngr_patient_today_management_patient));
        centerImage = (ImageView) findViewById(R.id.iv_center);
        centerImage.setImageResource(R.drawable.ngr_patient_question);
        setClickableItems(new int[]{R.id.llback, R.id.ll_center, R.id.ll_all_schedule});

    }

    @Override
    public void onRefresh() {
        refreshing = true;
        // selectedDay is always today on this screen.
        loadForMode(selectedDay.getDate(), PULL_DOWN);
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        loadForMode(selectedDay.getDate(), LOAD_MORE);
    }

    final static int PULL_DOWN = 0;
    final static int LOAD_MORE = 1;
    private List<QueryCalendarResponse.BodyBean.CompletedBean> completedList = new ArrayList<>();
    /**
     * sectionType selects the section to fetch next (1 manual, 2 pre, 3 visit, matching
     * handleResponse), and sectionIndex is the offset inside it. Both are sent as managetype and
     * start.
     */
    private int sectionType = 1;
    private int sectionIndex = 0;

    /**
     * PULL_DOWN rewinds the cursor to the start of section 1 before requesting, while LOAD_MORE
     * reuses the cursor left by the last handleResponse. Each page asks for up to 10 rows.
     */
    private void loadForMode(Date date, int mode) {
        String formatDate;
        if (mode == PULL_DOWN) {
            formatDate = dateFormat.format(date);
            sectionIndex = 0;
            sectionType = 1;
            requestTodayData(sectionType, sectionIndex, 10);
        } else if (mode == LOAD_MORE) {
            formatDate = dateFormat.format(date);
            requestTodayData(sectionType, sectionIndex, 10);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id==R.id.llback){
            finish();
        }else if (id==R.id.ll_center){
            TodayManagementIntroduceActivity.start(getActivity());
        }else if (id==R.id.ll_all_schedule){
            //今日任务界面 查看全部安排按钮
            ARouter.getInstance().build("/main/home").withInt("index", HomeActivity.TAB_PATIENT).navigation(getActivity());
        }
    }

    private CalendarDay selectedDay = CalendarDay.today();
    /**
     * Requests the selected day's rows for one section from an offset. The subscription is bound
     * to DESTROY, so no callback runs after the activity is gone.
     */
    private void requestTodayData(int managetype, int start, int limit) {
        String date = dateFormat.format(selectedDay.getDate());
        ApiClient.getInstance().create(com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi.class)
                .findFollowPatientByDate(AppSession.doctor.doctorId.intValue(), date, managetype, 2, start, limit)
                .compose(com.syteza.ngaridoctor.rx.RxUtils.<QueryTodayManagementResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new Observer<QueryTodayManagementResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(QueryTodayManagementResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the current items are left as they are; only a toast is shown
                        // and the pull header is reset.
                        Toast.makeText(TodayManagementPatientActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                        refreshHandler.resetHeader();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //      今日任务 item 排列顺序是 先画一个title 然后是数据  然后是 title 然后是数据；所以分组是手动分组
    //      下次加载更多的时候、判断已经画了多少个 ，然后接着画，用几个变量就可以，不用遍历数据
    private List<QueryTodayManagementResponse.CompletedBean> items;
    /**
     * These flags are true while a section's header has not yet been added. handleResponse clears
     * each one when it adds the header, and a refresh sets all three back to true.
     */
    private boolean preHeaderShown = true;
    private boolean visitHeaderShown = true;
    private boolean manualHeaderShown = true;

    /**
     * Applies one page of results: replace or extend items, add missing headers, then move the
     * paging cursor. If all three totals are zero, the empty hint is shown only when the list has
     * no rows yet, and load-more is turned off.
     */
    private void handleResponse(QueryTodayManagementResponse response) {
        todayManagementData = response;
        manualCount = todayManagementData.manualCount;
        preCount = todayManagementData.preCount;
        visitCount = todayManagementData.visitCount;
        manualData = todayManagementData.manualData;
        preData = todayManagementData.preData;
        visitData = todayManagementData.visitData;
        // A pull-down response replaces everything, so headers must be re-added along with the
        // rows.
        if (refreshing) {
            items.clear();
            preHeaderShown = true;
            visitHeaderShown = true;
            manualHeaderShown = true;
        }
        if (manualCount + preCount + visitCount == 0) {
            if (adapter.getCount() == 0) {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_patient_empty_followup, getResources().getString(R.string.ngr_patient_patient_nofollowday), null);
            }
            refreshHandler.setLoadMoreEnabled(false);
            adapter.notifyDataSetChanged();
            refreshHandler.resetHeader();
            return;
        }
        refreshHandler.setLoadMoreEnabled(true);
        //人工安排此次为0或者存储返回的mannualData为0  不加人工安排
        if (manualCount != 0 && manualData.size() > 0) {
            // Header text is the section label, then the section total, then the person unit
            // string; a manualCount of 3 puts 3 between the two strings.
            if (manualHeaderShown) {
                QueryTodayManagementResponse.CompletedBean header = new QueryTodayManagementResponse.CompletedBean();
                header.tagText = getResources().getString(R.string.ngr_patient_today_manual) + manualCount + getResources().getString(R.string.ngr_patient_person);
                items.add(header);
                manualHeaderShown = false;
            }
            items.addAll(manualData);
        }

        if (preCount != 0 && preData.size() > 0) {
            if (preHeaderShown) {
                QueryTodayManagementResponse.CompletedBean header = new QueryTodayManagementResponse.CompletedBean();
                header.tagText = getResources().getString(R.string.ngr_patient_today_pre) + preCount + getResources().getString(R.string.ngr_patient_person);
                items.add(header);
                preHeaderShown = false;
            }
            items.addAll(preData);
        }
        if (visitCount != 0 && visitData.size() > 0) {
            if (visitHeaderShown) {
                QueryTodayManagementResponse.CompletedBean header = new QueryTodayManagementResponse.CompletedBean();
                header.tagText = getResources().getString(R.string.ngr_patient_today_visit) + visitCount + getResources().getString(R.string.ngr_patient_person);
                items.add(header);
                visitHeaderShown = false;
            }
            items.addAll(visitData);

        }

        // Each header shown so far (its flag cleared) stands in items beside the data rows.
        int addedCount = (manualHeaderShown ? 0 : 1) + (preHeaderShown ? 0 : 1) + (visitHeaderShown ? 0 : 1);
        int dataAdded = items.size() - addedCount;
        // Worked example: with totals manual 3, pre 12, visit 0, a first page of 3 manual and 7
        // pre rows gives 12 items and 2 headers. That makes dataAdded 10, which falls below 3+12,
        // so the next request is section 2 at offset 7. A further 5 pre rows make dataAdded 15,
        // which reaches the total of 15, so load-more is disabled.
        if (dataAdded < manualCount) {
            sectionType = 1;
            sectionIndex = dataAdded;
        } else if (dataAdded < manualCount + preCount) {
            sectionType = 2;
            sectionIndex = dataAdded - manualCount;
        } else if (dataAdded < manualCount + preCount + visitCount) {
            sectionType = 3;
            sectionIndex = dataAdded - manualCount - preCount;
        } else {
            // Every reported row is already in the list, so no further page is requested.
            refreshHandler.setLoadMoreEnabled(false);
        }

        // The adapter receives the whole response for its summary, and showContent replaces any
        // empty hint shown earlier.
        adapter.setSummary(todayManagementData);
        adapter.notifyDataSetChanged();
        refreshHandler.getHintViewFrame().showContent();
        refreshHandler.resetHeader();
        refreshHandler.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first section each time the screen comes to the foreground, which
        // clears items and resets the header flags.
        onRefresh();
    }
}
