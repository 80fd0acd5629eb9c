/*
 * Shows a doctor's follow-up calendar: a month view and a week view share decorators that mark the
 * days returned by a schedule query, and a pinned-section list below them shows the patients for a
 * day in three groups. onCreate sets up the views and both calendars. The RefreshHandler, its list
 * and the ViewDragHelper used by the collapse arrow arrive later as EventBus events, so the list
 * and slide code depends on those events having been posted. Flipping a month reloads the marked
 * days. Picking a day, pulling to refresh, loading more, resuming or an InformRefreshEvent all go
 * through loadPatients to queryPatients, whose handleResponse appends group headers and rows to
 * displayList and works out the page and offset for the next load.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.v4.widget.ViewDragHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ScheduleQueryRequest;
import com.syteza.ngaridoctor.action.SetCreatorHasReadAction;
import com.syteza.ngaridoctor.decorator.MarkedDaysDecorator;
import com.syteza.ngaridoctor.decorator.OtherMarkedDecorator;
import com.syteza.ngaridoctor.decorator.SelectedDayDecorator;
import com.syteza.ngaridoctor.decorator.SelectedMarkedDecorator;
import com.syteza.ngaridoctor.decorator.TodayDecorator;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBoolean;
import com.syteza.ngaridoctor.http.response_legency.CalendarResponse;
import com.syteza.ngaridoctor.http.response_legency.QueryCalendarResponse;
import com.syteza.ngaridoctor.patient.data.TodayManagementAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.patient.widget.ScrollLayout;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.MaterialCalendarView;
import com.materialcalendarview.OnMonthChangedListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens for its own refresh and load-more, for ScrollLayout arrow and date changes, and for
 * month flips of both calendars, so every callback lands on this one instance's shared state.
 */
@Route(path = "/patient/calendar")
public class CalendarActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener, ScrollLayout.OnArrowChangeListener, ScrollLayout.OnDateChangeListener, OnMonthChangedListener {
    private ScrollLayout scrollLayout;
    private MaterialCalendarView monthCalendar;
    private TextView monthText;
    private TextView titleText;
    private LinearLayout backLayout;
    private RefreshHandler refreshHandler;
    private LinearLayout mainLayout;
    private LinearLayout arrowLayout;
    private ImageView arrowImage;
    /**
     * Set only from a ViewDragHelper posted on the event bus; the arrow click calls it directly,
     * so that event must be delivered before the arrow is first clicked.
     */
    private ViewDragHelper slider;
    private int calendarTop;
    /**
     * When true, an arrow click slides mainLayout to the month calendar's top and sets it false;
     * when false, the click slides it back up and sets it true.
     */
    private boolean isArrowUp = true;
    /**
     * Paging cursor for loadPatients: page picks the group the next load continues in (1 manual, 2
     * pre, 3 visit) and pageOffset the row within it. handleResponse sets both, and a refresh or
     * day change resets them to 1 and 0.
     */
    private int pageOffset = 0;
    /**
     * First day of the current month, used only for the first marked-days load.
     */
    private Date selectedDate;
    private MaterialCalendarView weekCalendar;
    /**
     * Days with schedules from the latest marked-days response; replaced by a new list on each
     * response and shared with the three marked decorators built from it.
     */
    private ArrayList<CalendarDay> markedDays;
    /**
     * selectedDay is the day whose patients refresh and load more query once a day has been
     * picked; lastSelectedDay lets onDateChanged skip reselecting the same day.
     */
    private CalendarDay selectedDay = CalendarDay.today();
    private CalendarDay lastSelectedDay = CalendarDay.from(new Date());
    /**
     * Today as of initData; refresh and load more query this date until a day is picked.
     */
    private CalendarDay today;
    private int screenHeight;
    private MarkedDaysDecorator markedDecorator;
    private SelectedMarkedDecorator selectedDecorator;
    private OtherMarkedDecorator dayDecorator;
    private SelectedDayDecorator selectionDecorator;
    private TodayDecorator todayDecorator;
    /**
     * Starts true. Selecting a marked day removes markedDecorator and sets this true; the next
     * unmarked pick adds markedDecorator back and sets it false, so further unmarked picks don't
     * add it again.
     */
    private boolean needsMarkRefresh = true;
    /**
     * Pattern yyyy-MM-dd HH:mm:ss, used both to parse the marked-day strings from the server and
     * to format the date sent to the patient query.
     */
    private SimpleDateFormat dateFormat;
    private PinnedSectionListView listView;
    private List<QueryCalendarResponse.BodyBean.CompletedBean> pendingList = new ArrayList<>();
    private PtrClassicFrameLayout listFrame;
    private TodayManagementAdapter adapter;
    /**
     * Sent as the count argument of the patient query.
     */
    private int page = 1;
    private QueryTodayManagementResponse todayResponse;
    /**
     * These three are replaced by each response and hold only that page's rows for their group.
     */
    private List<QueryTodayManagementResponse.CompletedBean> manualList = new ArrayList<>();
    private List<QueryTodayManagementResponse.CompletedBean> preList = new ArrayList<>();
    private List<QueryTodayManagementResponse.CompletedBean> visitList = new ArrayList<>();
    /**
     * Rows the adapter shows, headers included. It is only changed in place (clear, add, addAll)
     * and never reassigned, so the list handed to the adapter in initData stays the one being
     * filled.
     */
    private List<QueryTodayManagementResponse.CompletedBean> displayList = new ArrayList<>();
    /**
     * Group totals from the latest response; handleResponse compares the listed row count with
     * their running sums to find the next page.
     */
    private int manualCount;
    private int preCount;
    private int visitCount;
    /**
     * True while that group's header row is still to be added. Each refresh response resets it to
     * true, and adding the header sets it false, so appended pages don't repeat the header.
     */
    private boolean showPreHeader = true;
    private boolean showVisitHeader = true;
    private boolean showManualHeader = true;
    /**
     * True makes the next response replace displayList; false, set by load more, makes it append.
     */
    private boolean isRefresh;
    /**
     * When the SetCreatorHasReadAction request fails, this only closes the loading dialog.
     */
    private ResponseHandler.FailureListener failHandler = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            LoadingDialog.dismiss();
        }
    };
    /**
     * Posts ReadCalendarMessage when the reply carries code 200 and a true body. The code check is
     * a substring test on the raw JSON, so parsing is tried only for such replies.
     */
    private ResponseHandler.SuccessListener readSuccessHandler = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            LogUtils.e(responseInfo.result);
            ObjectMapper mapper = Config.jsonMapper;
            if (responseInfo.result.contains("\"code\":200")) {
                try {
                    BaseResponseBoolean result = mapper.readValue(responseInfo.result, BaseResponseBoolean.class);
                    boolean success = result.getBody();
                    if (success) {
                        EventBus.getDefault().post(new ReadCalendarMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Closes the dialog shown by loadCalendar; marked days and decorators keep their previous
     * state.
     */
    private ResponseHandler.FailureListener loadFailHandler = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            LoadingDialog.dismiss();
        }
    };
    /**
     * Turns the marked-days response into CalendarDays and swaps fresh decorators onto both
     * calendars.
     */
    private ResponseHandler.SuccessListener loadSuccessHandler = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            ObjectMapper mapper = Config.jsonMapper;
            LogUtils.e(responseInfo.result);
            if (responseInfo.result.contains("\"code\":200")) {
                try {
                    // The field is replaced before parsing. A ParseException on any entry leaves
                    // markedDays holding only the entries before it, while the old decorators,
                    // built on the previous list, stay attached.
                    markedDays = new ArrayList<>();
                    List<String> days = mapper.readValue(responseInfo.result, CalendarResponse.class).getBody();
                    Log.i("Calendar", "......." + days);
                    for (int i = 0; i < days.size(); i++) {
                        CalendarDay calendarDay = CalendarDay.from(dateFormat.parse(days.get(i)));
                        markedDays.add(calendarDay);
                    }
                    // Removing the previous three decorators first keeps repeated month loads from
                    // stacking copies on each calendar.
                    if (markedDecorator != null) {
                        monthCalendar.removeDecorator(markedDecorator);
                        weekCalendar.removeDecorator(markedDecorator);
                        monthCalendar.removeDecorator(selectedDecorator);
                        weekCalendar.removeDecorator(selectedDecorator);
                        monthCalendar.removeDecorator(dayDecorator);
                        weekCalendar.removeDecorator(dayDecorator);
                    }
                    // Both calendars get the same decorator objects, so later setSelectedDay calls
                    // in onDateChanged change both views at once; the new decorators start with no
                    // selected day.
                    markedDecorator = new MarkedDaysDecorator(CalendarActivity.this, markedDays, null);
                    selectedDecorator = new SelectedMarkedDecorator(markedDays, null);
                    dayDecorator = new OtherMarkedDecorator(CalendarActivity.this, markedDays, null);
                    monthCalendar.addDecorators(selectedDecorator, dayDecorator);
                    weekCalendar.addDecorators(selectedDecorator, dayDecorator);
                    // markedDecorator is added after the other two, and onDateChanged removes and
                    // re-adds only this one.
                    monthCalendar.addDecorator(markedDecorator);
                    weekCalendar.addDecorator(markedDecorator);
                    monthCalendar.getSelectedDate();
                    weekCalendar.getSelectedDate();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Static, so the mode outlives this instance. A value of 3 makes refresh and load more query
     * today; onDateChanged switches it to weekViewMode, and from then on they query selectedDay,
     * in later instances of this activity too.
     */
    private static int weekViewMode = 4;
    private static int viewMode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so the events that supply refreshHandler, listView and slider can reach
        // this activity; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.ngr_patient_activity_calendar);
        findViews();
        initData();
    }

    private void initData() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        today = CalendarDay.today();
        // First day of the current month, built as text. getMonth is zero-based, so month index 2
        // gives month 3, and the 1st of that month is parsed.
        selectedDate = DateUtils.parseDateWithPattern(today.getYear()+"年"+(today.getMonth()+1)+"月"+"01日", "yyyy年MM月dd日");
        int[] layoutIds = {R.layout.ngr_patient_item_pinner_title, R.layout.ngr_patient_item_calendar};
        LogUtils.e(today.getYear()+"年"+(today.getMonth()+1)+"月");
        // Zero-pads months below 10, so month index 8 shows as 09; onMonthChanged and
        // onDateChanged repeat this rule.
        if (today.getMonth()+1 < 10){
            monthText.setText(today.getYear()+"年0"+(today.getMonth()+1)+"月");
        }else {
            monthText.setText(today.getYear()+"年"+(today.getMonth()+1)+"月");
        }
        titleText.setText(getResources().getString(R.string.ngr_patient_patient_calendar));
        // todayResponse is still null here; handleResponse later passes each response in through
        // setManagementResponse.
        adapter = new TodayManagementAdapter(displayList, todayResponse, layoutIds, this);
        // listView is assigned only in the CalendarEvent handler, so that event must have been
        // delivered before this line runs.
        listView.setAdapter(adapter);
        setClickableItems(backLayout, arrowLayout);
        // Full screen height, which handleResponse uses to size the list frame below the week
        // calendar.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        setupCalendars();
    }


    public void onEventMainThread(ViewDragHelper event) {
        slider = event;
    }

    /**
     * Wires the posted RefreshHandler: auto refresh off, pull-to-refresh and load more on, both
     * calling back to this activity. The list is taken from the handler's pinned-section list, not
     * from the event's own list view.
     */
    public void onEventMainThread(CalendarEvent event) {
        refreshHandler = event.getHandler();
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshListener(this);
        refreshHandler.setLoadMoreListener(this);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击跳转至病人信息界面

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows built in handleResponse set only tagText; rows without a patient are
                // ignored, and the other rows open that patient's info screen by mpiId.
                if (displayList.get(position).patient == null) {
                    return;
                }
                PatientAvatarLoader.startPatientInfo(CalendarActivity.this, displayList.get(position).patient.getMpiId());
            }
        });
    }

    /**
     * Any InformRefreshEvent reloads the list from the first page for the current mode's day.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        onRefresh();
    }

    /**
     * Posted when the SetCreatorHasReadAction request returns a true body; it carries no data.
     */
    public static class ReadCalendarMessage implements Serializable {

    }

    private void setupCalendars() {
        loadCalendar(selectedDate);
        sendReadRequest();
        monthCalendar.setDateTextAppearance(R.style.text);
        weekCalendar.setDateTextAppearance(R.style.text);
        // Only the today and selection decorators are attached here; the marked-day decorators are
        // added by loadSuccessHandler when its response arrives.
        selectionDecorator = new SelectedDayDecorator(CalendarActivity.this);
        todayDecorator = new TodayDecorator(CalendarActivity.this);
        weekCalendar.addDecorator(todayDecorator);
        monthCalendar.addDecorator(todayDecorator);
        weekCalendar.addDecorator(selectionDecorator);
        monthCalendar.addDecorator(selectionDecorator);
        monthCalendar.getSelectedDate();
        weekCalendar.getSelectedDate();
        // The built-in top bars are hidden, and monthText shows the month instead.
        monthCalendar.setTopbarVisible(false);
        weekCalendar.setTopbarVisible(false);
        monthCalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        weekCalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // Both calendars report month flips here, so paging either one reloads the marked days for
        // the new month.
        monthCalendar.setOnMonthChangedListener(this);
        weekCalendar.setOnMonthChangedListener(this);
        scrollLayout.setOnDateChangeListenr(this);
        scrollLayout.setOnArrowChangeListenr(this);
    }

    /**
     * Sends SetCreatorHasReadAction for this doctor; a true body leads to a ReadCalendarMessage
     * post.
     */
    private void sendReadRequest() {
        SetCreatorHasReadAction action = new SetCreatorHasReadAction(CalendarActivity.this, getDoctorId());
        action.setSuccessListener(readSuccessHandler);
        action.setFailureListener(failHandler);
        action.setCreatorHasRead();
    }

    /**
     * listView is not looked up here; it comes from the CalendarEvent.
     */
    private void findViews() {
        scrollLayout = (ScrollLayout) findViewById(R.id.scroll_main);
        monthCalendar = (MaterialCalendarView) findViewById(R.id.month_calendar);
        weekCalendar = (MaterialCalendarView) findViewById(R.id.week_calendar);
        monthText = (TextView) findViewById(R.id.tv_month);
        titleText = (TextView) findViewById(R.id.lblcenter);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        listFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        arrowLayout = (LinearLayout) findViewById(R.id.ll_arrow);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.llback) {
            finish();
        } else if (id == R.id.ll_arrow) {
            //点击箭头收缩，放开的效果
            calendarTop = monthCalendar.getTop();
            if (isArrowUp) {
                // Moves mainLayout's top to the month calendar's current top.
                slider.smoothSlideViewTo(mainLayout, 0, calendarTop);
                arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ngr_patient_date_shangsanjiao));
                // smoothSlideViewTo only starts the settle; invalidating the layout requests the
                // redraw that lets it advance.
                scrollLayout.invalidate();
                isArrowUp = false;
            } else {
                // Moves mainLayout up by the month height minus the week height; with a 900 px
                // month and a 150 px week, the target top is -750.
                slider.smoothSlideViewTo(mainLayout, 0, -monthCalendar.getMeasuredHeight() + weekCalendar.getMeasuredHeight());
                arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ngr_patient_date_xiasanjiao2));
                scrollLayout.invalidate();
                isArrowUp = true;
            }

        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        LogUtils.e("mMonthCalendar" + (date.getMonth() + 1) + "月" + date.getDay() + "日");
        if ((date.getMonth() + 1) < 10) {
            monthText.setText(date.getYear() + "年0" + (date.getMonth() + 1) + "月");
        } else {
            monthText.setText(date.getYear() + "年" + (date.getMonth() + 1) + "月");
        }
        // Each flip of either calendar shows the loading dialog and sends a new schedule query for
        // the 1st of that month.
        loadCalendar(DateUtils.parseDateWithPattern(date.getYear()+"年"+(date.getMonth()+1)+"月"+"01日", "yyyy年MM月dd日"));

    }

    /**
     * Shows the loading dialog, which both load handlers dismiss, then sends the schedule query
     * for this doctor and date.
     */
    private void loadCalendar(Date date) {
        LoadingDialog.show(CalendarActivity.this);
        ScheduleQueryRequest request = new ScheduleQueryRequest(CalendarActivity.this, getDoctorId(), date);
        request.setFailureListener(loadFailHandler);
        request.setSuccessListener(loadSuccessHandler);
        request.sendRequest();
    }

    /**
     * Parses AppSession.doctorId, so an id that isn't numeric throws NumberFormatException.
     */
    public int getDoctorId() {
        return Integer.parseInt(AppSession.doctorId);
    }

    @Override
    public void onRefresh() {
        // Makes the coming response replace the list rather than append to it.
        isRefresh = true;
        if (viewMode == 3) {
            loadPatients(today.getDate(), 0);
        } else {
            loadPatients(selectedDay.getDate(), 0);
        }
    }

    /**
     * Types 0 (refresh) and 2 (day picked) restart at page 1 and offset 0; type 2 also shows the
     * loading hint and sets isRefresh itself. Type 1 (load more) reuses the cursor left by the
     * last handleResponse. Any other type sends nothing, and every branch asks for 10 rows.
     */
    private void loadPatients(Date date, int type) {
        String queryDateStr = dateFormat.format(date);
        if (type == 0) {
            pageOffset = 0;
            page = 1;
            queryPatients(queryDateStr, page, pageOffset, 10);
        } else if (type == 1) {
            queryPatients(queryDateStr, page, pageOffset, 10);
        } else if (type == 2) {
            pageOffset = 0;
            refreshHandler.getHintViewFrame().showLoading();
            page = 1;
            isRefresh = true;
            queryPatients(queryDateStr, page, pageOffset, 10);
        }
    }

    @Override
    public void onLoadMore() {
        // Makes handleResponse append to displayList instead of replacing it.
        isRefresh = false;
        if (viewMode == 3) {
            loadPatients(today.getDate(), 1);
        } else {
            loadPatients(selectedDay.getDate(), 1);
        }

    }

    @Override
    public void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected, int identify) {
        selectedDay = date;
        viewMode = weekViewMode;
        // Reselecting the same day changes nothing except lastSelectedDay.
        if (!selectedDay.equals(lastSelectedDay)) {
            // The old day's rows are cleared and the adapter notified at once, before the new
            // query returns.
            displayList.clear();
            if ((date.getMonth() + 1) < 10) {
                monthText.setText(date.getYear() + "年0" + (date.getMonth() + 1) + "月");
            } else {
                monthText.setText(date.getYear() + "年" + (date.getMonth() + 1) + "月");
            }
            selectionDecorator.setSelectedDay(date);
            adapter.notifyDataSetChanged();
            // Type 2 resets paging and shows the loading hint.
            loadPatients(selectedDay.getDate(), 2);
            if (markedDecorator != null && selectedDecorator != null && dayDecorator != null) {
                // A marked day is selected: markedDecorator is removed and the other two learn the
                // selection. needsMarkRefresh records that markedDecorator has to be restored.
                if (markedDays != null && markedDays.contains(date)) {
                    LogUtils.e("if");
                    monthCalendar.removeDecorator(markedDecorator);
                    weekCalendar.removeDecorator(markedDecorator);
                    selectedDecorator.setSelectedDay(date);
                    dayDecorator.setSelectedDay(date);
                    needsMarkRefresh = true;
                } else if (needsMarkRefresh) {
                    selectedDecorator.setSelectedDay(null);
                    dayDecorator.setSelectedDay(null);
                    monthCalendar.addDecorator(markedDecorator);
                    weekCalendar.addDecorator(markedDecorator);
                    needsMarkRefresh = false;
                }
            }
            // todayDecorator gets today while another day is selected, and null when today itself
            // is selected.
            if (!date.equals(today) && !date.equals(today)) {
                LogUtils.e("else111");
                todayDecorator.setToday(today);
            } else {
                todayDecorator.setToday(null);
            }
            monthCalendar.getSelectedDate();
            weekCalendar.getSelectedDate();
        }
        // Updated on every call, reselections included.
        lastSelectedDay = date;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onArrowChanged(boolean isArrowUp) {
        if (isArrowUp) {
            arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ngr_patient_date_xiasanjiao2));
        } else {
            arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ngr_patient_date_shangsanjiao));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, including right after onCreate, so the list
        // reloads from page 1 every time.
        onRefresh();
    }

    /**
     * Queries one page of patients for pickDate. count receives the group page and pageOffset the
     * row offset within it. The doctor id is read from AppSession.doctor rather than through
     * getDoctorId.
     */
    private void queryPatients(String pickDate, int count, int pageOffset, int pageSize) {
        // Bound until DESTROY, so no callback touches views after the activity is gone. onError
        // shows the list content and resets the refresh header on a failed query.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findFollowPatientByDate(AppSession.doctor.doctorId, pickDate, count, 1, pageOffset, pageSize).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new Observer<QueryTodayManagementResponse>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(QueryTodayManagementResponse value) {
                handleResponse(value);
            }

            @Override
            public void onError(Throwable e) {
                refreshHandler.getHintViewFrame().showContent();
                refreshHandler.resetHeader();
            }

            @Override
            public void onComplete() {

            }

            // Merges one response into displayList and updates the paging cursor for the next
            // load.
            public void handleResponse(QueryTodayManagementResponse response) {
                // The latest response replaces the group lists and counts; they are not added up
                // across pages.
                todayResponse = response;
                manualCount = todayResponse.manualCount;
                preCount = todayResponse.preCount;
                visitCount = todayResponse.visitCount;
                manualList = todayResponse.manualData;
                preList = todayResponse.preData;
                visitList = todayResponse.visitData;
                // A refresh or day change starts the list over and allows all three headers again.
                if (isRefresh) {
                    displayList.clear();
                    showPreHeader = true;
                    showVisitHeader = true;
                    showManualHeader = true;
                }
                // No rows in any group: the empty hint shows only when the adapter has nothing
                // listed, the frame is sized to the space below the week calendar, load more
                // stops, and the adapter is left as it is.
                if (manualCount + preCount + visitCount == 0) {//无随访
                    if (adapter.getCount() == 0) {
                        refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_patient_empty_followup, getResources().getString(R.string.ngr_patient_patient_nofollowday), null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - weekCalendar.getBottom());
                        listFrame.setLayoutParams(params);
                    }
                    refreshHandler.setLoadMoreEnabled(false);
                    return;
                } else {
                    // Otherwise the frame is also shortened by the scroll layout's top offset and
                    // the space_40 dimension, and load more is turned back on.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - weekCalendar.getBottom() - scrollLayout.getTop() - getResources().getDimensionPixelOffset(R.dimen.space_40));
                    listFrame.setLayoutParams(params);
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // A group is added only if its total is non-zero and this page brought rows for
                // it; its header, labelled with the group total, is added once per refresh.
                if (manualCount != 0) {
                    if (manualList.size() > 0) {
                        if (showManualHeader) {
                            QueryTodayManagementResponse.CompletedBean completedBean = new QueryTodayManagementResponse.CompletedBean();
                            // Header text is the group label, then the total, then the unit
                            // string, so 12 manual patients give label + 12 + unit.
                            completedBean.tagText = getResources().getString(R.string.ngr_patient_patient_follow) + manualCount + getResources().getString(R.string.ngr_patient_person);
                            displayList.add(completedBean);
                            showManualHeader = false;
                        }
                        displayList.addAll(manualList);
                    }
                }
                if (preCount != 0) {
                    if (preList.size() > 0) {
                        if (showPreHeader) {
                            QueryTodayManagementResponse.CompletedBean completedBean = new QueryTodayManagementResponse.CompletedBean();
                            completedBean.tagText = getResources().getString(R.string.ngr_patient_patient_pre) + preCount + getResources().getString(R.string.ngr_patient_person);
                            displayList.add(completedBean);
                            showPreHeader = false;
                        }
                        displayList.addAll(preList);
                    }
                }
                if (visitCount != 0) {
                    if (visitList.size() > 0) {
                        if (showVisitHeader) {
                            QueryTodayManagementResponse.CompletedBean completedBean = new QueryTodayManagementResponse.CompletedBean();
                            completedBean.tagText = getResources().getString(R.string.ngr_patient_patient_clinic) + visitCount + getResources().getString(R.string.ngr_patient_person);
                            displayList.add(completedBean);
                            showVisitHeader = false;
                        }
                        displayList.addAll(visitList);
                    }
                }
                // Rows listed so far, minus every header listed so far. With counts 12, 3
                // and 4 and ten manual rows plus their header, size is 10, so page stays 1 and
                // pageOffset becomes 10. A size of 13 would give page 2 and offset 1.
                int size = displayList.size() - ((showManualHeader ? 0 : 1) + (showPreHeader ? 0 : 1) + (showVisitHeader ? 0 : 1));
                // Picks the group the next page continues in from the running sums. With counts
                // 12, 3 and 4 and 15 rows listed, 15 falls in [15, 19), so page is 3 and offset is
                // 0; at 19 or more, load more is switched off.
                if (size < manualCount) {
                    page = 1;
                    CalendarActivity.this.pageOffset = size;
                } else if (size >= manualCount && size < (manualCount + preCount)) {
                    page = 2;
                    CalendarActivity.this.pageOffset = size - manualCount;
                } else if (size >= (manualCount + preCount) && size < (manualCount + preCount + visitCount)) {
                    page = 3;
                    CalendarActivity.this.pageOffset = size - manualCount - preCount;
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // The adapter gets the whole response after displayList is rebuilt, then the hint
                // frame and header are reset.
                adapter.setManagementResponse(todayResponse);
                adapter.notifyDataSetChanged();
                refreshHandler.getHintViewFrame().showContent();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
    }
}
