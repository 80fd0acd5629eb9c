/*
 * Runs a doctor's patient home screen as a SysFragment: a week/month calendar, an advertising
 * banner, shortcut buttons and a tabbed, paged list of patients for the selected day.
 * onViewCreated finds the views, builds the refresh handler, sets up the calendar and requests
 * banners. onStart then requests the marked days of the month and the patient counts per category
 * for the selected day. The counts response decides which tabs appear and which list loads first;
 * the list loaders share the patients list, the paging fields and the list type that load-more
 * reuses. Selecting a date resets that state and asks for counts again, and changing month reloads
 * the marked days behind the calendar decorators.
 */
package com.syteza.ngaridoctor.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.SmsSender;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.decorator.MarkedDaysDecorator;
import com.syteza.ngaridoctor.decorator.SelectedDayDecorator;
import com.syteza.ngaridoctor.decorator.SelectedMarkedDecorator;
import com.syteza.ngaridoctor.decorator.TodayDecorator;
import com.syteza.ngaridoctor.home.data.MyPatientHomePatientAdapter;
import com.syteza.ngaridoctor.home.data.MyPatientJiuzhenHomePatientAdapter;
import com.syteza.ngaridoctor.http.request.FindBannerByDoctorIdFollowup;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.NoviceGuideActivity;
import com.syteza.ngaridoctor.patient.NoviceTutorialActivity;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.publicmodule.DevelopmentEnvCode;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.util.LogUtils;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.CalendarMode;
import com.materialcalendarview.MaterialCalendarView;
import com.materialcalendarview.OnDateSelectedListener;
import com.materialcalendarview.OnMonthChangedListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.DatePatient;
import eh.entity.mpi.Patient;
import eh.entity.msg.Banner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the calendar itself: onDateSelected drives the patient list and onMonthChanged drives
 * the marked days. onClick dispatches the ids registered through setClickableItems in initViews.
 */
public class PatientHomeActivity extends SysFragment implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Indicator images under the three tab slots. handleCounts and the slot click handlers read
     * their visibility to tell which slot is active, so a visible indicator marks the current tab.
     */
    private ImageView yuzhenIndicator;
    private ImageView jiuzhenIndicator;
    private ImageView followUpIndicator;
    /**
     * Slot labels. handleCounts writes a category name and count into whichever slot that category
     * lands in, so a label's text need not match its field name.
     */
    private TextView yuzhenLabel;
    private TextView jiuzhenLabel;
    private TextView followUpLabel;
    /**
     * The three tab slots, filled from left to right. When a category has no patients, the
     * remaining categories shift into the earlier slots (see handleCounts).
     */
    private LinearLayout yuzhenPatientLayout;
    private LinearLayout jiuzhenPatientLayout;
    private LinearLayout followUpPatientLayout;

    /**
     * Day last picked in the calendar. It starts as today in initCalendar and is handed to
     * SelectedMarkedDecorator whenever the marked days are rebuilt.
     */
    private CalendarDay selectedDay;
    /**
     * selectionDecorator and todayDecorator exist from initCalendar on. markedDaysDecorator and
     * highlightDecorator stay null until the first marked-days response, and each later response
     * replaces them.
     */
    private SelectedDayDecorator selectionDecorator;
    private MarkedDaysDecorator markedDaysDecorator;
    private SelectedMarkedDecorator highlightDecorator;
    private TodayDecorator todayDecorator;
    private MaterialCalendarView calendarView;
    /**
     * dateFormat uses the pattern yyyy-M-d, with no zero padding, and produces the day string sent
     * with count and list requests. dateTimeFormat parses the full timestamps returned for marked
     * days.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    /**
     * Days with schedule entries in the month last loaded. handleMarkedDays clears and refills it
     * and passes it to both marked-day decorators.
     */
    private ArrayList<CalendarDay> markedDays = new ArrayList<CalendarDay>();
    /**
     * Month key sent to findMyScheduleWithMonth. It is assigned only in onMonthChanged, from the
     * day the calendar reports there.
     */
    private String selectedDate;

    /**
     * Day whose patients are shown, as year-month-day without padding. It is set to today in
     * onViewCreated and replaced in onDateSelected.
     */
    private String currentDate;

    private BGABanner banner;
    /**
     * Adapter for list types 1 and 2. It is set to null whenever the list restarts, so
     * bindFollowUpAdapter builds a fresh one instead of only notifying.
     */
    MyPatientHomePatientAdapter followUpAdapter;
    /**
     * Adapter for list type 3. fetchJiuzhenPatients creates a new one on every response.
     */
    private MyPatientJiuzhenHomePatientAdapter jiuzhenAdapter;

    private RecyclerView recyclerView;

    /**
     * Last state reported by StickyNavLayout. It starts at 1, the only value for which the refresh
     * handler stays enabled.
     */
    private int scrollState = 1;

    private PtrFrameLayout refreshLayout;
    private int pageNo = 1;

    private StickyNavLayout stickyNavLayout;

    /**
     * Shortcut buttons. Each one is also a shared element in the scene transition that every
     * shortcut click uses.
     */
    private LinearLayout mypatientLayout;
    private LinearLayout followUpLayout;
    private LinearLayout addPatientLayout;
    private LinearLayout createPlanLayout;
    private LinearLayout phoneFollowUpLayout;

    /**
     * Pairs of view and transition name for the five shortcuts. They are built once in initViews,
     * and each shortcut click passes all five together to makeSceneTransitionAnimation.
     */
    private Pair mypatientTransition;
    private Pair followUpTransition;
    private Pair addPatientTransition;
    private Pair createPlanTransition;
    private Pair phoneFollowUpTransition;
    /**
     * Created on the first confirmed invitation and reused for later ones.
     */
    private SmsSender smsSender;

    /**
     * Runs after onViewCreated, so the calendar, list and labels both loaders touch already exist.
     * Both requests repeat each time the fragment is started again, which refreshes the marks and
     * counts after returning from another screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        // selectedDate keeps its initial value until onMonthChanged assigns it.
        loadMarkedDays(selectedDate);

        // 加载人数
        loadPatientCounts();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Two headers show the month and year. The left block is used in week mode and the top block
     * with its arrow in month mode; onClick and the list's touch listener swap them.
     */
    private TextView topMonthLabel;
    private TextView topYearLabel;
    private LinearLayout leftCalendarLayout;
    private TextView leftMonthLabel;
    private TextView leftYearLabel;
    private LinearLayout topCalendarLayout;
    private ImageView topCalendarArrow;

    /**
     * Offset sent with list requests. For types 1 and 2 it counts the items already fetched within
     * the module of the last item and returns to 0 when a page ends in a new module. For type 3 it
     * grows by 10 per page.
     */
    private int loadOffset = 0;

    private boolean bannerVisible = false;

    /**
     * List type of the last request (1, 2 or 3, as sent to the server), which onLoadMore reuses.
     * This numbering differs from the slot positions passed to setTabState.
     */
    private int currentTab = 1;

    /**
     * Module ids the server returned for the current type. Each page request sends them unchanged,
     * and fetchJiuzhenPatients empties them for type 3.
     */
    private List<Integer> moduleIds = new ArrayList<Integer>();
    /**
     * Module of the last item fetched. Each page request sends it so the next page continues from
     * that module; onDateSelected resets it to 0.
     */
    private Integer lastModuleId = 0;
    /**
     * The single backing list for whichever adapter is active. Loaders clear it on a fresh start
     * and append later pages to it.
     */
    private List<DatePatient> patients = new ArrayList<DatePatient>();

    /**
     * How far the next load-more moves loadOffset. For types 1 and 2 it is the number of trailing
     * items on a full page that share the last item's module; for type 3 it is a fixed 10.
     */
    private int loadedItemCount;

    /**
     * Session id from the most recent chat request, stored even when it is empty.
     */
    public String sessionId;

    private boolean showGuide;

    /**
     * The order of these steps matters. initViews finds the refresh frame and list that
     * initRefresh wraps, and initCalendar must have run before any touch or click reaches
     * calendarView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The unpadded pattern matches the strings onDateSelected and onMonthChanged build by
        // hand, so a day reads the same whichever path set it. For example, March 5 gives a string
        // ending in -3-5.
        dateFormat = new SimpleDateFormat("yyyy-M-d");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentDate = dateFormat.format(new Date());
        initViews();

        initRefresh();
        initCalendar();

        // Load banner images
        loadBanners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looks up the views and seeds both headers with today's month and year. It also coordinates
     * scrolling between StickyNavLayout, the refresh frame and the list, registers the click ids,
     * and opens the guide on first run.
     */
    private void initViews() {
        followUpLabel = (TextView) mRootView.findViewById(R.id.tv1);
        jiuzhenLabel = (TextView) mRootView.findViewById(R.id.tv2);
        yuzhenLabel = (TextView) mRootView.findViewById(R.id.tv3);
        followUpIndicator = (ImageView) mRootView.findViewById(R.id.img1);
        jiuzhenIndicator = (ImageView) mRootView.findViewById(R.id.img2);
        yuzhenIndicator = (ImageView) mRootView.findViewById(R.id.img3);

        followUpPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_followuppatient);
        jiuzhenPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_jiuzhenpatient);
        yuzhenPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_yuzhenpatient);

        topMonthLabel = (TextView) mRootView.findViewById(R.id.tv_top_month);
        topYearLabel = (TextView) mRootView.findViewById(R.id.tv_top_year);
        leftMonthLabel = (TextView) mRootView.findViewById(R.id.tv_left_month);
        leftYearLabel = (TextView) mRootView.findViewById(R.id.tv_left_year);

        final Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH is 0-based, hence the +1. The same text goes to both headers because
        // either one may be on screen.
        String year = "" + calendar.get(Calendar.YEAR);
        String month = "" + (calendar.get(Calendar.MONTH) + 1) + "月";

        topYearLabel.setText(year);
        topMonthLabel.setText(month);
        leftMonthLabel.setText(month);
        leftYearLabel.setText(year);

        // 广告栏
        banner = (BGABanner) findView(R.id.banner_layout);
        // 是否显示引导页
        showGuide = PreferenceHelper.getBooleanValue(AppConstants.preferenceName, AppConstants.guideShownKey,
                true);

        mypatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_mypatient);
        followUpLayout = (LinearLayout) mRootView.findViewById(R.id.ll_followup);
        addPatientLayout = (LinearLayout) mRootView.findViewById(R.id.ll_addpatient);
        createPlanLayout = (LinearLayout) mRootView.findViewById(R.id.ll_create_plan);
        phoneFollowUpLayout = (LinearLayout) mRootView.findViewById(R.id.ll_phone_followup);

        // Each pair ties a shortcut to its transition name, so makeSceneTransitionAnimation can
        // animate all five at once.
        mypatientTransition = new Pair<>(mypatientLayout, ViewCompat.getTransitionName(mypatientLayout));
        followUpTransition = new Pair<>(followUpLayout, ViewCompat.getTransitionName(followUpLayout));
        addPatientTransition = new Pair<>(addPatientLayout, ViewCompat.getTransitionName(addPatientLayout));
        createPlanTransition = new Pair<>(createPlanLayout, ViewCompat.getTransitionName(createPlanLayout));
        phoneFollowUpTransition = new Pair<>(phoneFollowUpLayout, ViewCompat.getTransitionName(phoneFollowUpLayout));

        stickyNavLayout = (StickyNavLayout) mRootView.findViewById(R.id.mStickyNavLayout);
        // Links the sticky header to both refresh controls: onScroll toggles the pull-to-refresh
        // frame directly, and onStateChanged toggles the RefreshHandler.
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {

            @Override
            public void onScroll(float currentY, int currentT, int moveY) {

                // The pull-to-refresh frame is enabled only while the reported currentT is exactly
                // 0; any other value disables it.
                if (currentT == 0) {
                    // Enable refresh layout
                    refreshLayout.setEnabled(true);
                } else {
                    // Disable refresh layout
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onStateChanged(int state) {
                // Only state 1 enables refreshing, and every other state turns it off.
                // refreshHandler is created in initRefresh, which runs after this listener is
                // registered but still within onViewCreated.
                scrollState = state;
                if (scrollState == 1) {
                    refreshHandler.setRefreshEnabled(true);
                } else {
                    refreshHandler.setRefreshEnabled(false);
                }
                LogUtils.e(state + "  onStateChanged " + state);
            }
        });
        stickyNavLayout.setMaxTopTranslationYRate(0f);

        // This lookup comes after the sticky listener is set. That works because the listener
        // reads refreshLayout only when it fires.
        refreshLayout = (PtrFrameLayout) mRootView.findViewById(com.hyphenate.easeui.R.id.material_style_ptr_frame);
        refreshLayout.setEnabled(true);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.mRecyclerview1);

        // Any touch on the list while the calendar is not in week mode collapses it to week mode
        // and restores the left header. Returning false leaves the touch unconsumed, so the list
        // still scrolls.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (calendarView.getCalendarMode() != CalendarMode.WEEKS) {
                    leftCalendarLayout.setVisibility(View.VISIBLE);
                    topCalendarLayout.setVisibility(View.GONE);
                    topCalendarArrow.setVisibility(View.GONE);

                    showWeekCalendar();
                }

                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Re-enables the sticky header once the list has come to rest at its very top and
                // cannot scroll further up.
                if (!rv.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    stickyNavLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    LogUtils.w("down");
                }
            }
        });

        leftCalendarLayout = (LinearLayout) mRootView.findViewById(R.id.ll_left_calendar);
        topCalendarLayout = (LinearLayout) mRootView.findViewById(R.id.ll_top_calendar);
        topCalendarArrow = (ImageView) mRootView.findViewById(R.id.img_top_calendar);

        // The calendar starts in week mode, so only the left header begins visible.
        topCalendarLayout.setVisibility(View.GONE);
        topCalendarArrow.setVisibility(View.GONE);

        // Every id listed here reaches onClick. handleCounts later also sets listeners directly on
        // the three slot layouts.
        setClickableItems(new int[]{R.id.ll_left_calendar, R.id.ll_top_calendar, R.id.ll_mypatient, com.hyphenate.easeui.R.id.llrigtht,
                R.id.ll_followup, R.id.ll_addpatient, R.id.ll_create_plan, R.id.ll_phone_followup, R.id.ll_followuppatient,R.id.ll_jiuzhenpatient,R.id.ll_yuzhenpatient,R.id.tv_followup_guanli,R.id.tv_novice_tutorial});
        // The preference defaults to true and is written false before the guide page starts. The
        // guide therefore opens only on a run where that preference is still unset.
        if (showGuide) {
            PreferenceHelper.putValue(AppConstants.preferenceName, AppConstants.guideShownKey, false);

            MyPatientGuidPageOne.start(getActivity());
        }

        // Touching the empty-day placeholder switches the calendar to week mode. Returning false
        // leaves the event unconsumed.
        findViewById(R.id.ll_bottom_emptyview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showWeekCalendar();
                return false;
            }
        });
    }

    /**
     * Wraps the refresh frame and list in a RefreshHandler with auto refresh off; the first loads
     * come from onStart instead.
     */
    public void initRefresh() {
        refreshHandler = new RefreshHandler(getActivity(), refreshLayout, recyclerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        // A pull reloads the banners and the marked days for selectedDate. Counts and lists are
        // not requested here; they reload on date selection or in onStart.
        refreshHandler.setRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重置hintView
                refreshHandler.getHintViewFrame().reset();
                refreshHandler.resetHeader();
                refreshHandler.refresh();

                loadBanners();
                loadMarkedDays(selectedDate);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances the offset by the count the last page left in loadedItemCount, then
                // clears that count for the next response. For example, a full type-1 page at
                // offset 0 that ends with four items of one module leaves 4, so the next request
                // uses offset 4 in that module.
                loadOffset += loadedItemCount;
                loadedItemCount = 0;

                LoadingDialog.show(getActivity());
                // 根据当前的tab加载不同的患者
                if (currentTab == 3) {
                    // Type 3 pages by plain offset with no module ids, so it has its own loader.
                    // Types 1 and 2 go through fetchPatients with the module state kept from the
                    // previous page.
                    fetchJiuzhenPatients();
                } else {
                    fetchPatients(currentTab);
                }
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_windowBackground));
    }

    /**
     * Created in initRefresh. The scroll listeners, the loaders and onDateSelected all toggle its
     * load-more and refresh flags.
     */
    RefreshHandler refreshHandler;

    /**
     * 初始化日历（默认显示周模式）
     */
    private void initCalendar() {

        // Sets up the calendar in week mode on today. This fragment receives date and month
        // changes, and selectionDecorator and todayDecorator are attached before any marked days
        // exist.
        calendarView = (MaterialCalendarView) mRootView.findViewById(R.id.month_calendar);

        // 设置日期格高度
        calendarView.setTileHeightDp(30);
        //设置日历切换监听
        calendarView.setOnMonthChangedListener(this);

        final Calendar calendar = Calendar.getInstance();
        calendarView.setSelectedDate(calendar);
        // 设置日期显示格式
        calendarView.setDateTextAppearance(com.hyphenate.easeui.R.style.text);
        // 设置选择模式
        calendarView.setSelectionMode(1);
        Calendar minDate = Calendar.getInstance();
        minDate.set(minDate.get(Calendar.YEAR), Calendar.JANUARY, 1);
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(maxDate.get(Calendar.YEAR), Calendar.DECEMBER, 31);

        // 设置日期被选中监听
        calendarView.setOnDateChangedListener(this);

        selectionDecorator = new SelectedDayDecorator(getActivity());
        todayDecorator = new TodayDecorator(getActivity());
        calendarView.addDecorators(selectionDecorator, todayDecorator);
        // Week mode is committed through the state editor. showWeekCalendar and showMonthCalendar
        // switch modes later with the same call.
        calendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
        // Starting at today gives the first SelectedMarkedDecorator, built in handleMarkedDays, a
        // day to use.
        selectedDay = CalendarDay.today();
        selectionDecorator.setSelectedDay(selectedDay);
        calendarView.addDecorator(selectionDecorator);
        // 强制更新所有图层
        calendarView.invalidateDecorators();
    }

    /**
     * Resets all list state for the new day. lastModuleId goes to 0, patients is emptied and both
     * adapters are notified so the old rows disappear at once, and loadPatientCounts then requests
     * the day's counts, which choose the tab to load. Load-more is re-enabled because a short page
     * for an earlier day may have turned it off.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        selectedDay = date;
        refreshHandler.setLoadMoreEnabled(true);
        // CalendarDay months are also 0-based, so month index 2 shows as 3月. Both headers are
        // updated since either may be visible.
        topMonthLabel.setText((date.getMonth() + 1) + "月");
        topYearLabel.setText("" + date.getYear());
        leftMonthLabel.setText((date.getMonth() + 1) + "月");
        leftYearLabel.setText("" + date.getYear());

        lastModuleId = 0;

        // Built to match dateFormat's unpadded pattern; for example, month index 11 and day 9 give
        // a string ending in -12-9.
        currentDate = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay();

        selectionDecorator.setSelectedDay(date);
        // highlightDecorator stays null until the first marked-days response. Once it exists, it
        // is pointed at the new day as well.
        if (highlightDecorator != null) {
            highlightDecorator.setSelectedDay(date);

            widget.addDecorator(highlightDecorator);
        }
        widget.addDecorator(selectionDecorator);

        patients.clear();

        if (followUpAdapter != null) {
            followUpAdapter.notifyDataSetChanged();
        }

        if (jiuzhenAdapter != null) {
            jiuzhenAdapter.notifyDataSetChanged();
        }

        loadPatientCounts();

        // 强制更新所有图层
        widget.invalidateDecorators();
    }

    public void showWeekCalendar() {
        calendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
    }

    public void showMonthCalendar() {
        calendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
    }

    /**
     * Stores the reported day as the month key and reloads the marks. Which header is updated
     * depends on the mode: month mode shows the top block, and week mode the left block.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // Uses the same unpadded pattern as currentDate, but serves only as the month argument of
        // loadMarkedDays.
        selectedDate = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay();
        calendarView.setVisibility(View.VISIBLE);
        if (widget.getCalendarMode() == CalendarMode.MONTHS) {
            topMonthLabel.setText((date.getMonth() + 1) + "月");
            topYearLabel.setText("" + date.getYear());
        } else {
            leftMonthLabel.setText((date.getMonth() + 1) + "月");
            leftYearLabel.setText("" + date.getYear());
        }
        // 加载当前月标记日期
        loadMarkedDays(selectedDate);
    }

    /**
     * Each if tests a different id, except the last, which accepts two ids, so a click matches at
     * most one branch.
     */
    @Override
    public void onClick(View v) {

        // Opening the month grid hides the left header and shows the top header with its arrow.
        // The top-header click below reverses this.
        if (v.getId() == R.id.ll_left_calendar) {
            leftCalendarLayout.setVisibility(View.GONE);
            topCalendarLayout.setVisibility(View.VISIBLE);
            topCalendarArrow.setVisibility(View.VISIBLE);

            EventStatistics.recordEvent(getActivity(), "NRD_Patient_ChangeMouthAndDay");
            showMonthCalendar();
        }

        if (v.getId() == R.id.ll_top_calendar) {
            leftCalendarLayout.setVisibility(View.VISIBLE);
            topCalendarLayout.setVisibility(View.GONE);
            topCalendarArrow.setVisibility(View.GONE);
            showWeekCalendar();
        }
        if (v.getId() == R.id.ll_mypatient) {
            EventStatistics.recordEvent(getActivity(), "NRD_Patient_ClickMyPatient");

            // All five shortcuts open the same route with the same five shared elements. Only the
            // position extra differs: 0 to 4 in the order mypatient, followup, addpatient,
            // create_plan, phone_followup.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mypatientTransition,
                    followUpTransition, addPatientTransition, createPlanTransition, phoneFollowUpTransition);

            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 0).navigation(getActivity());

        }
        if (v.getId() == R.id.ll_followup) {
            EventStatistics.recordEvent(getActivity(), "NRD_Patient_ClickFollowUp");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mypatientTransition,
                    followUpTransition, addPatientTransition, createPlanTransition, phoneFollowUpTransition);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 1).navigation(getActivity());

        }
        if (v.getId() == R.id.ll_addpatient) {

            EventStatistics.recordEvent(getActivity(), "NRD_Patient_ClickAddPatient");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mypatientTransition,
                    followUpTransition, addPatientTransition, createPlanTransition, phoneFollowUpTransition);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 2).navigation(getActivity());

        }
        if (v.getId() == R.id.ll_create_plan) {
            EventStatistics.recordEvent(getActivity(), "NRD_Patient_AddPlan");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mypatientTransition,
                    followUpTransition, addPatientTransition, createPlanTransition, phoneFollowUpTransition);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 3).navigation(getActivity());

        }
        if (v.getId() == R.id.ll_phone_followup) {
            EventStatistics.recordEvent(getActivity(), "NRD_Patient_ClickPhoneFollowUp");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mypatientTransition,
                    followUpTransition, addPatientTransition, createPlanTransition, phoneFollowUpTransition);
            ARouter.getInstance().build("/patient/mypatientbussactivity").withOptionsCompat(options).withInt("position", 4).navigation(getActivity());

        }
        // Starts two activities in a row; NoviceGuideActivity, started second, ends up above the
        // tutorial.
        if (v.getId() == R.id.tv_novice_tutorial) {
            startActivity(new Intent(getActivity(), NoviceTutorialActivity.class));
            startActivity(new Intent(getActivity(), NoviceGuideActivity.class));
        }
        // Builds a page address from Config.chatUrl plus the login's mobile, password, access
        // token and doctor id. If chatUrl is null, or the mobile or doctor id is empty, sb stays
        // null and nothing opens.
        if (v.getId() == com.hyphenate.easeui.R.id.llrigtht||v.getId() ==R.id.tv_followup_guanli) {
            StringBuffer sb = null;

            if (Config.chatUrl != null) {
                String psd = null;
                // The password parameter is optional; it is added, URI-encoded, only when
                // LoginManager returns one.
                if (LoginManager.getInstance().getPassword() != null) {
                    psd = LoginManager.getInstance().getPassword();
                }
                String mobile = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(doctorId)) {

                    sb = new StringBuffer(Config.chatUrl);
                    sb.append("patientflow.html?");
                    sb.append("un=");
                    sb.append(mobile);

                    if (psd != null) {
                        sb.append("&");
                        sb.append("psd=");
                        sb.append(Uri.encode(psd));

                    }
                    sb.append("&");
                    sb.append("accessToken=");
                    sb.append(LoginManager.getInstance().getAccessToken());
                    sb.append("&");
                    sb.append("doctorId=");
                    sb.append(doctorId);
                    // Each listed environment appends a reportCode and clinicalCode pair. Test has
                    // its own pair, while Release, PreRelease, Nnzhys and Zlys share one; any
                    // other environment gets no pair.
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        sb.append("&");
                        sb.append("reportCode=");
                        sb.append("0001");
                        sb.append("&");
                        sb.append("clinicalCode=");
                        sb.append("0002");

                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        sb.append("&");
                        sb.append("reportCode=");
                        sb.append("00015");
                        sb.append("&");
                        sb.append("clinicalCode=");
                        sb.append("00016");

                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        sb.append("&");
                        sb.append("reportCode=");
                        sb.append("0001");
                        sb.append("&");
                        sb.append("clinicalCode=");
                        sb.append("0002");

                    }else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        sb.append("&");
                        sb.append("reportCode=");
                        sb.append("0001");
                        sb.append("&");
                        sb.append("clinicalCode=");
                        sb.append("0002");

                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Zlys)) {
                        sb.append("&");
                        sb.append("reportCode=");
                        sb.append("0001");
                        sb.append("&");
                        sb.append("clinicalCode=");
                        sb.append("0002");

                    }

                }
            }

            if (sb != null) {
                WebViewActivity.start(getActivity(), sb.toString(), "关于全流程管理");
            }


        }
    }

    /**
     * Starts list type 2 from scratch: the offset and counter reset, then fetchPatientIds gets the
     * module ids before the first page. Its rows use the same adapter and click handlers as type
     * 1, since fetchPatients binds through bindFollowUpAdapter.
     */
    private void loadPreVisitPatients() {
        LoadingDialog.show(getActivity());
        refreshHandler.setLoadMoreEnabled(true);
        loadOffset = 0;
        loadedItemCount = 0;
        fetchPatientIds(2);
    }

    /**
     * Starts type 3 at offset 0. loadedItemCount needs no reset here because fetchJiuzhenPatients
     * sets it to 10.
     */
    private void loadJiuzhenPatients() {
        LoadingDialog.show(getActivity());
        loadOffset = 0;
        fetchJiuzhenPatients();

        refreshHandler.setLoadMoreEnabled(true);
    }

    /**
     * Starts type 1 from scratch. Dropping the adapter makes bindFollowUpAdapter create a new one
     * over the emptied list.
     */
    private void loadFollowUpPatients() {
        LoadingDialog.show(getActivity());

        loadOffset = 0;
        loadedItemCount = 0;
        followUpAdapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        fetchPatientIds(1);

    }

    // 高亮选中的tab，其余tab恢复默认样式
    private void setTabState(int tab) {
        // tab is the slot position, 1 to 3 from the left, not the list type. For example, in the
        // three-tab layout the third slot loads type 2 but passes 3. Other values change nothing.
        switch (tab) {
            case 1:
                followUpIndicator.setVisibility(View.VISIBLE);
                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                jiuzhenIndicator.setVisibility(View.INVISIBLE);
                jiuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                yuzhenIndicator.setVisibility(View.INVISIBLE);
                yuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                break;
            case 2:
                followUpIndicator.setVisibility(View.INVISIBLE);
                followUpLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                jiuzhenIndicator.setVisibility(View.VISIBLE);
                jiuzhenLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                yuzhenIndicator.setVisibility(View.INVISIBLE);
                yuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                break;
            case 3:
                followUpIndicator.setVisibility(View.INVISIBLE);
                followUpLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                jiuzhenIndicator.setVisibility(View.INVISIBLE);
                jiuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                yuzhenIndicator.setVisibility(View.VISIBLE);
                yuzhenLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a page-view event on every resume, not only the first.
        EventStatistics.recordEvent(getActivity(), "NRD_Patient_PageView");
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_patient_home;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 加载广告图
     */
    private void loadBanners() {
        // Requests the banners for the logged-in doctor. A null result hides the banner and its
        // container, a list goes to showBanners, and a failure leaves the banner as it was.
        FindBannerByDoctorIdFollowup request = new FindBannerByDoctorIdFollowup();
        request.doctorId = AppSession.doctorId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable o) {

                if (o == null) {
                    banner.setVisibility(View.GONE);
                    findViewById(R.id.fl_banner).setVisibility(View.GONE);
                    bannerVisible = false;
                    // Invalidating the sticky layout after the visibility change makes it redraw.
                    stickyNavLayout.invalidate();
                } else {
                    showBanners((List<Banner>) o);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    /**
     * A null or empty list hides the banner the same way a null response does and returns before
     * any adapter is set. Otherwise the banner is shown and given an image adapter and a click
     * delegate, and only then receives the list.
     */
    private void showBanners(List<Banner> list) {
        // 有广告图则显示，否则全部隐藏
        if (CollectionUtils.isNotEmpty(list)) {
            bannerVisible = true;
            banner.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_banner).setVisibility(View.VISIBLE);
            stickyNavLayout.invalidate();
        } else {
            banner.setVisibility(View.GONE);
            findViewById(R.id.fl_banner).setVisibility(View.GONE);
            bannerVisible = false;
            stickyNavLayout.invalidate();
            return;
        }

        banner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView imageView, Banner banner1, int i) {
                // Photo paths are appended to Config.apiUrl, and the same empty-banner drawable is
                // shown while loading and on error.
                Glide.with(getActivity())
                        .load(Config.apiUrl + banner1.getPhoto())
                        .placeholder(R.drawable.ngr_patient_back_main_banner_empty)
                        .error(R.drawable.ngr_patient_back_main_banner_empty)
                        .centerCrop()
                        .dontAnimate()
                        .into(imageView);
            }
        });

        banner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView imageView, Banner banner1, int i) {
                // Empty links do nothing, and a link rejected by isTrustedLink opens unchanged
                // with the banner name as title. Other links get the mobile, the optional
                // password, the access token and the doctor id appended.
                String url = banner1.getLink();
                if (!StringUtils.isEmpty(url)) {
                    if (!isTrustedLink(url)) {
                        WebViewActivity.start(getActivity(), url, banner1.getBannerName());
                        return;
                    }
                    String psd = null;
                    if (LoginManager.getInstance().getPassword() != null) {
                        psd = LoginManager.getInstance().getPassword();
                    }
                    String mobile = LoginManager.getInstance().getMobile();
                    String doctorId = AppSession.doctorId;
                    StringBuffer sb = new StringBuffer(url);
                    // The separator depends on an existing query: a link that already contains ?
                    // gets &un=..., and one without gets ?un=.... Apart from that first separator,
                    // both branches append the same parameters.
                    if (url.contains("?")) {
                        sb.append("&");
                        sb.append("un=");
                        sb.append(mobile);

                        if (psd != null) {
                            sb.append("&");
                            sb.append("psd=");
                            sb.append(Uri.encode(psd));
                        }
                        sb.append("&");
                        sb.append("accessToken=");
                        sb.append(LoginManager.getInstance().getAccessToken());
                        sb.append("&");
                        sb.append("doctorId=");
                        sb.append(doctorId);
                    } else {
                        sb.append("?");
                        sb.append("un=");
                        sb.append(mobile);

                        if (psd != null) {
                            sb.append("&");
                            sb.append("psd=");
                            sb.append(Uri.encode(psd));
                        }
                        sb.append("&");
                        sb.append("accessToken=");
                        sb.append(LoginManager.getInstance().getAccessToken());
                        sb.append("&");
                        sb.append("doctorId=");
                        sb.append(doctorId);
                    }
                    WebViewActivity.start(getActivity(), sb.toString(), banner1.getBannerName());
                }
            }
        });
        banner.setData(list, null);
    }

    /** Whether the link is on the app's own chat or api host, where the login may be put in the address. */
    public static boolean isTrustedLink(String url) {
        // Compares the link's host, ignoring case, with the hosts of Config.chatUrl and
        // Config.apiUrl. A link with no host, such as a relative path, is rejected, and a null
        // config value becomes the string null, which has no host and so matches nothing.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(String.valueOf(Config.chatUrl)).getHost())
                || host.equalsIgnoreCase(Uri.parse(String.valueOf(Config.apiUrl)).getHost()));
    }

    /**
     * Shows the list area, then requests the three category counts for currentDate; handleCounts
     * lays out the tabs and starts the first list. The subscription is bound to the fragment's
     * DESTROY event, and errors are ignored, leaving the list area shown.
     */
    private void loadPatientCounts() {
        recyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_bottom_emptyview).setVisibility(View.GONE);
        findViewById(R.id.ll_patientlist).setVisibility(View.VISIBLE);

        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .getTypeCount(AppSession.doctorId, currentDate)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(Object retData) {
                        handleCounts((String) retData);
                    }

                    // Hides all slots and indicators first so nothing from the previous day
                    // remains, then reads followPatient, visitPatient and preVisitPatient. Each
                    // count is either positive or not, which gives eight combinations, and exactly
                    // one of the eight branches matches. A missing key throws JSONException, which
                    // is only printed, so every slot stays hidden.
                    public void handleCounts(String res) {
                        try {
                            followUpPatientLayout.setVisibility(View.INVISIBLE);
                            jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                            yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                            followUpIndicator.setVisibility(View.INVISIBLE);
                            jiuzhenIndicator.setVisibility(View.INVISIBLE);
                            yuzhenIndicator.setVisibility(View.INVISIBLE);
                            JSONObject jo = new JSONObject(res);
                            int followUpCount = jo.getInt("followPatient");
                            int jiuzhenPatientCount = jo.getInt("visitPatient");
                            int yuzhenPatientCount = jo.getInt("preVisitPatient");
                            // No patients in any category: the tab row and list give way to the
                            // empty placeholder, whose touch listener returns the calendar to week
                            // mode.
                            if (followUpCount <= 0 && jiuzhenPatientCount <= 0 && yuzhenPatientCount <= 0) {
                                findViewById(R.id.ll_patientlist).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                findViewById(R.id.ll_bottom_emptyview).setVisibility(View.VISIBLE);
                                return;
                            }
                            // All three categories present: the slots show follow-up, jiuzhen and
                            // yuzhen in that order, and the first slot starts active with its list
                            // loading. A slot click does nothing while that slot's indicator is
                            // visible; otherwise it empties the list, drops both adapters and
                            // loads its category.
                            if (followUpCount > 0 && jiuzhenPatientCount > 0 && yuzhenPatientCount > 0) {
                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.VISIBLE);
                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (followUpIndicator.getVisibility() != View.VISIBLE) {
                                            loadOffset = 0;
                                            // Clearing the list and notifying the adapters before
                                            // dropping them empties the visible rows at once,
                                            // before the new page arrives.
                                            patients.clear();
                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }

                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadFollowUpPatients();
                                            setTabState(1);
                                        }
                                    }
                                });

                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (jiuzhenIndicator.getVisibility() != View.VISIBLE) {
                                            loadOffset = 0;
                                            patients.clear();

                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadJiuzhenPatients();
                                            setTabState(2);
                                        }
                                    }
                                });

                                yuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (yuzhenIndicator.getVisibility() != View.VISIBLE) {
                                            loadOffset = 0;
                                            patients.clear();

                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;

                                            loadPreVisitPatients();
                                            setTabState(3);
                                        }

                                    }
                                });
                                followUpLabel.setText("随访患者(" + followUpCount + ")");
                                followUpLabel.setTextColor(getActivity().getResources().getColor(R.color.ngr_colorPrimary));
                                followUpIndicator.setVisibility(View.VISIBLE);
                                jiuzhenLabel.setText("就诊患者(" + jiuzhenPatientCount + ")");
                                jiuzhenLabel.setTextColor(getActivity().getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                jiuzhenIndicator.setVisibility(View.INVISIBLE);
                                yuzhenLabel.setText("预诊患者(" + yuzhenPatientCount + ")");
                                yuzhenLabel.setTextColor(getActivity().getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                yuzhenIndicator.setVisibility(View.INVISIBLE);
                                loadFollowUpPatients();
                            }
                            // Only follow-up patients: that category takes the first slot with its
                            // indicator shown. The empty listener replaces any handler left from
                            // an earlier day, so tapping the lone tab does nothing.
                            if (followUpCount > 0 && jiuzhenPatientCount <= 0 && yuzhenPatientCount <= 0) {

                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followUpIndicator.setVisibility(View.VISIBLE);
                                followUpLabel.setText("随访患者(" + followUpCount + ")");
                                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });

                                loadFollowUpPatients();


                            }
                            // Only jiuzhen patients: the first slot is relabelled with the jiuzhen
                            // count, and type 3 loads.
                            if (followUpCount <= 0 && jiuzhenPatientCount > 0 && yuzhenPatientCount <= 0) {
                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followUpIndicator.setVisibility(View.VISIBLE);

                                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                followUpLabel.setText("就诊患者(" + jiuzhenPatientCount + ")");
                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                loadJiuzhenPatients();


                            }
                            // Only yuzhen patients: the first slot carries the yuzhen count, and
                            // type 2 loads.
                            if (followUpCount <= 0 && jiuzhenPatientCount <= 0 && yuzhenPatientCount > 0) {
                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followUpIndicator.setVisibility(View.VISIBLE);

                                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                followUpLabel.setText("预诊患者(" + yuzhenPatientCount + ")");
                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                loadPreVisitPatients();


                            }
                            // Follow-up and jiuzhen: two slots in their usual order. The third
                            // slot stays hidden and gets no new listener.
                            if (followUpCount > 0 && jiuzhenPatientCount > 0 && yuzhenPatientCount <= 0) {
                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followUpLabel.setText("随访患者(" + followUpCount + ")");
                                followUpIndicator.setVisibility(View.VISIBLE);
                                jiuzhenLabel.setText("就诊患者(" + jiuzhenPatientCount + ")");
                                jiuzhenIndicator.setVisibility(View.INVISIBLE);
                                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                jiuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (followUpIndicator.getVisibility() != View.VISIBLE) {
                                            loadOffset = 0;
                                            patients.clear();
                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadFollowUpPatients();
                                            setTabState(1);
                                        }
                                    }
                                });
                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (jiuzhenIndicator.getVisibility() != View.VISIBLE) {
                                            loadOffset = 0;
                                            patients.clear();
                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadJiuzhenPatients();
                                            setTabState(2);
                                        }
                                    }
                                });

                                loadFollowUpPatients();
                            }
                            // Follow-up and yuzhen: yuzhen moves into the second slot.
                            // jiuzhenLabel shows the yuzhen count, and that slot's click loads
                            // type 2 while passing slot 2 to setTabState.
                            if (followUpCount > 0 && jiuzhenPatientCount <= 0 && yuzhenPatientCount > 0) {
                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followUpLabel.setText("随访患者(" + followUpCount + ")");
                                followUpIndicator.setVisibility(View.VISIBLE);
                                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                jiuzhenLabel.setText("预诊患者(" + yuzhenPatientCount + ")");
                                jiuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                jiuzhenIndicator.setVisibility(View.INVISIBLE);

                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (followUpIndicator.getVisibility() != View.VISIBLE) {

                                            loadOffset = 0;
                                            patients.clear();

                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadFollowUpPatients();
                                            setTabState(1);

                                        }
                                    }
                                });


                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (jiuzhenIndicator.getVisibility() != View.VISIBLE) {

                                            loadOffset = 0;
                                            patients.clear();

                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadPreVisitPatients();
                                            setTabState(2);

                                        }
                                    }
                                });
                                loadFollowUpPatients();
                            }
                            // Jiuzhen and yuzhen: with counts 0, 4 and 2, the first slot reads
                            // 就诊患者(4) and loads type 3, and the second reads 预诊患者(2) and loads
                            // type 2.
                            if (followUpCount <= 0 && jiuzhenPatientCount > 0 && yuzhenPatientCount > 0) {
                                followUpPatientLayout.setVisibility(View.VISIBLE);
                                jiuzhenPatientLayout.setVisibility(View.VISIBLE);
                                yuzhenPatientLayout.setVisibility(View.INVISIBLE);
                                followUpLabel.setText("就诊患者(" + jiuzhenPatientCount + ")");
                                followUpLabel.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                                followUpIndicator.setVisibility(View.VISIBLE);
                                jiuzhenLabel.setText("预诊患者(" + yuzhenPatientCount + ")");
                                jiuzhenLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                                jiuzhenIndicator.setVisibility(View.INVISIBLE);
                                followUpPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (followUpIndicator.getVisibility() != View.VISIBLE) {

                                            loadOffset = 0;
                                            patients.clear();

                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadJiuzhenPatients();
                                            setTabState(1);

                                        }

                                    }
                                });
                                jiuzhenPatientLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (jiuzhenIndicator.getVisibility() != View.VISIBLE) {

                                            loadOffset = 0;
                                            patients.clear();

                                            if (followUpAdapter != null) {
                                                followUpAdapter.notifyDataSetChanged();
                                            }

                                            if (jiuzhenAdapter != null) {
                                                jiuzhenAdapter.notifyDataSetChanged();
                                            }
                                            refreshHandler.setLoadMoreEnabled(true);
                                            followUpAdapter = null;
                                            jiuzhenAdapter = null;
                                            loadPreVisitPatients();
                                            setTabState(2);

                                        }

                                    }
                                });
                                loadJiuzhenPatients();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    /**
     * 获取tab对应的所有moduleIds
     */
    private void fetchPatientIds(final int tab) {
        // Records the type, then fetches its module ids for currentDate. The loading dialog closes
        // on completion or error.
        currentTab = tab;
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .getModuleIds(AppSession.doctorId, currentDate, tab)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(Object retData) {
                        handleFetchedIds((ArrayList<Integer>) retData);
                    }

                    public void handleFetchedIds(ArrayList<Integer> modules) {
                        moduleIds = modules;

                        // When the list has entries, its first id becomes lastModuleId, so the
                        // first page starts in that module. Otherwise lastModuleId keeps its
                        // value, which is 0 after a date change. Callers pass only 1 or 2, so only
                        // an empty list skips this.
                        if (tab != 3 && CollectionUtils.isNotEmpty(moduleIds)) {
                            lastModuleId = moduleIds.get(0);
                        }

                        // 加载当前tab的患者
                        fetchPatients(tab);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * 根据当前的tab加载不同的患者信息
     *
     * @param tab type=1 随访患者 2 预诊患者（分页加载）
     */
    private void fetchPatients(final int tab) {
        // Requests one page of up to 10 items for type 1 or 2, sending lastModuleId, moduleIds and
        // loadOffset, and merges it into patients through handlePatients.
        currentTab = tab;
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .getDatePatients(AppSession.doctorId, currentDate, lastModuleId, moduleIds, tab, loadOffset, 10)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                        refreshHandler.resetHeader();
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        refreshHandler.resetHeader();
                    }

                    @Override
                    public void onNext(Object retData) {
                        handlePatients((ArrayList<DatePatient>) retData);
                    }

                    // A response at offset 0 replaces the list, and any later page is appended. It
                    // then updates the paging state for the next load-more, flags where module
                    // groups start, and binds or notifies the adapter.
                    public void handlePatients(ArrayList<DatePatient> arrayList) {
                        LoadingDialog.dismiss();
                        if (loadOffset == 0) {
                            patients.clear();
                            if (followUpAdapter != null) {
                                followUpAdapter.notifyDataSetChanged();
                            }

                            if (jiuzhenAdapter != null) {
                                jiuzhenAdapter.notifyDataSetChanged();
                            }
                            followUpAdapter = null;
                            jiuzhenAdapter = null;
                        }
                        refreshHandler.resetHeader();

                        // A page whose last item lies in a module other than lastModuleId has
                        // reached a new module, so the offset restarts at 0, counting from the
                        // start of that module. After this reset, the first item's header flag
                        // below keeps the value the server sent instead of being compared with the
                        // previous row.
                        if (CollectionUtils.isNotEmpty(arrayList) && !arrayList.get(arrayList.size() - 1).moduleId.equals(lastModuleId)) {
                            loadOffset = 0;
                        }

                        // A page shorter than 10 means the list is exhausted, so load-more turns
                        // off. A full page instead counts its trailing run of items that share the
                        // last item's module: with modules 7,7,7,7,7,7,9,9,9,9 the loop adds 4 and
                        // stops at the first 7.
                        if (arrayList.size() < 10) {
                            // 数量小于1页，则禁用
                            refreshHandler.setLoadMoreEnabled(false);
                        } else {
                            for (int i = arrayList.size() - 1; i >= 0; i--) {
                                DatePatient p = arrayList.get(i);
                                if (i == arrayList.size() - 1) {
                                    loadedItemCount += 1;
                                } else {
                                    if (p.moduleId.equals(arrayList.get(arrayList.size() - 1).moduleId)) {
                                        loadedItemCount += 1;
                                    } else {
                                        break;
                                    }
                                }

                            }
                        }

                        // Marks where each module group begins. The first item of an appended page
                        // is compared with the last row already shown, each later item with the
                        // one before it, and items with moduleId 0 always show the header.
                        // lastModuleId ends as the module of the page's last item.
                        for (int i = 0; i < arrayList.size(); i++) {
                            lastModuleId = arrayList.get(arrayList.size() - 1).moduleId;

                            DatePatient p = arrayList.get(i);

                            if (i == 0 && loadOffset > 0) {
                                if (!arrayList.get(0).moduleId.equals(patients.get(patients.size() - 1).moduleId)) {
                                    p.showTopView = true;
                                } else {
                                    p.showTopView = false;
                                }
                            }

                            if (i >= 1) {
                                if (p.moduleId.equals(arrayList.get(i - 1).moduleId)) {
                                    p.showTopView = false;
                                } else {
                                    p.showTopView = true;
                                }
                            }

                            if (p.moduleId == 0) {
                                p.showTopView = true;
                            }

                            arrayList.set(i, p);
                        }

                        patients.addAll(arrayList);
                        bindFollowUpAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshHandler.resetHeader();
                        LoadingDialog.dismiss();
                        loadOffset -= loadedItemCount;
                    }
                });
    }

    /**
     * 获取就诊患者
     */
    private void fetchJiuzhenPatients() {
        // Type 3 ignores modules: moduleIds is emptied, lastModuleId is sent as 0, and
        // loadedItemCount is preset to 10. Each load-more therefore moves the offset by one full
        // page, giving offsets 0, 10, 20.
        moduleIds.clear();
        loadedItemCount = 10;
        currentTab = 3;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).getDatePatients(AppSession.doctorId, currentDate, 0, moduleIds, 3, loadOffset, 10)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                        refreshHandler.resetHeader();
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        refreshHandler.resetHeader();
                    }

                    @Override
                    public void onNext(Object retData) {

                        handlePatients((ArrayList<DatePatient>) retData);
                    }

                    public void handlePatients(ArrayList<DatePatient> arrayList) {
                        LoadingDialog.dismiss();
                        refreshHandler.resetHeader();

                        // As in fetchPatients, offset 0 means a fresh list and later pages are
                        // appended. Load-more turns off after a page shorter than 10.
                        if (loadOffset == 0) {
                            patients.clear();
                            if (followUpAdapter != null) {
                                followUpAdapter.notifyDataSetChanged();
                            }

                            if (jiuzhenAdapter != null) {
                                jiuzhenAdapter.notifyDataSetChanged();
                            }

                            followUpAdapter = null;
                            jiuzhenAdapter = null;
                        }

                        if (arrayList.size() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        patients.addAll(arrayList);

                        // Every response, first page or not, creates a new adapter over the shared
                        // list and sets it on the RecyclerView.
                        jiuzhenAdapter = new MyPatientJiuzhenHomePatientAdapter(getActivity(), patients, R.layout.item_patient_jiuzhen);

                        recyclerView.setAdapter(jiuzhenAdapter);
                        jiuzhenAdapter.notifyDataSetChanged();
                        // 就诊患者点击进入患者详情页
                        jiuzhenAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position, Object data) {

                                openPatientInfo(view, position, (DatePatient) data);
                            }

                            private void openPatientInfo(View view, int position, DatePatient tag) {

                                // Tapping a row opens that patient's details by mpiId.
                                PatientAvatarLoader.startPatientInfo(getActivity(), tag.mpiId, false);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        refreshHandler.resetHeader();
                        loadOffset -= loadedItemCount;
                    }
                });


    }


    /**
     * An existing adapter is only notified, which is how appended pages appear. A null adapter, as
     * after any fresh start, is rebuilt over patients with click and long-click handlers and set
     * on the list.
     */
    private void bindFollowUpAdapter() {
        if (followUpAdapter != null) {
            followUpAdapter.notifyDataSetChanged();
            return;
        }

        followUpAdapter = new MyPatientHomePatientAdapter(getActivity(), patients, R.layout.item_patient_followup);

        followUpAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, Object data) {

                openPlan(view, position, (DatePatient) data);
            }

            // Builds a Patient carrying only the name and mpiId, and opens the follow-up plan with
            // the row's plan fields.
            private void openPlan(View view, int position, DatePatient tag) {

                EventStatistics.recordEvent(getActivity(), "NRD_Patient_ClickSchedule");
                Patient p = new Patient();
                p.setPatientName(tag.name);
                p.setMpiId(tag.mpiId);
                FollowUpPlanActivity.startWithPlan(getActivity(), p, tag.planId, tag.planEditable, tag.teamPlanId, tag.progressStatus);
            }
        });

        followUpAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, int position, Object data) {
                EventStatistics.recordEvent(getActivity(), "NRD_Patient_HomeConversation");

                // position indexes patients directly, because the adapter is built over that same
                // list.
                if (!CollectionUtils.isNotEmpty(patients)) {
                    // 患者为空
                    return;
                }

                startFollowChat(patients.get(position).mpiId, patients.get(position).name);
            }
        });

        recyclerView.setAdapter(followUpAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        followUpAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to join the follow-up chat for this patient. An empty session id brings up
     * the invitation dialog and logs a failure event, and a session with enterFlag set opens the
     * chat. Any other session only shows the exit_group_tips toast, and request failures are
     * ignored.
     */
    private void startFollowChat(String mpiId, final String patientName) {

        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = AppSession.doctorId;
        request.mpiId = mpiId;
        request.toOpen = false;
        request.sessionId = "";
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                JoinFollowChatResponse response = (JoinFollowChatResponse) serializable;
                sessionId = response.sessionId;
                if (TextUtils.isEmpty(sessionId)) {
                    // 提示发送邀请
                    showInviteDialog();
                    EventStatistics.recordEvent(getActivity(), "NRD_Patient_FailConversation");
                } else {
                    if (response.enterFlag) {
                        // 会话有效
                        ChatFollowUpActivity.start(getActivity(), sessionId, mpiId, patientName);
                    } else {
                        String msg = getActivity().getResources().getString(com.hyphenate.easeui.R.string.exit_group_tips);
                        ToastHelper.show(msg, Toast.LENGTH_SHORT);
                    }

                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    /**
     * 弹出提示邀请框
     */
    private void showInviteDialog() {
        // Confirm dialog offering an SMS invitation; the cancel button only closes it.
        final ConfirmDialog.AlertDialogBuilder sb = new ConfirmDialog.AlertDialogBuilder(getActivity());
        sb.setTitle(getString(R.string.ngr_patient_patientinfo_sendsms));
        sb.setMessage("给患者发邀请通知");
        sb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        sb.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The sender is created and initialised on the first confirmation and reused for
                // later invitations.
                if (smsSender == null) {
                    smsSender = new SmsSender(getActivity());
                    smsSender.ready = true;
                    smsSender.init();
                }
                // The message is the sms string resource formatted with the doctor's name and
                // AppSession.doctorId, followed by an edition parameter holding the environment
                // code.
                String doctorName = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
                String editionParam = "&edition=" + DevelopmentEnvCode.getEnvironmentCode();
                String text = getResources().getString(R.string.ngr_patient_patientinfo_sms, doctorName, AppSession.doctorId) + editionParam;
                smsSender.send(null, text);
            }
        });
        final ConfirmDialog dialog = sb.create();
        // The button colours are applied in the show listener, once the dialog is being shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    // 加载当前月标记日期
    private void loadMarkedDays(String month) {
        // Fetches the days with schedule entries for the given month key and rebuilds the two
        // marked-day decorators. The old decorators are removed before parsing, so a string that
        // dateTimeFormat cannot parse leaves the month with no marks, while days parsed before it
        // stay in markedDays.
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .findMyScheduleWithMonth(AppSession.doctorId, month)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object retData) {
                        handleMarkedDays((ArrayList<String>) retData);
                    }

                    public void handleMarkedDays(ArrayList<String> days) {
                        LoadingDialog.dismiss();

                        markedDays.clear();
                        calendarView.removeDecorator(markedDaysDecorator);
                        calendarView.removeDecorator(highlightDecorator);

                        try {
                            for (int i = 0; i < days.size(); i++) {
                                CalendarDay day = CalendarDay.from(dateTimeFormat.parse(days.get(i)));
                                markedDays.add(day);
                            }
                            calendarView.invalidateDecorators();

                            markedDaysDecorator = new MarkedDaysDecorator(getActivity(), markedDays, null);

                            // Receives markedDays and the current selectedDay; onDateSelected
                            // later updates its day with setSelectedDay.
                            highlightDecorator = new SelectedMarkedDecorator(markedDays, selectedDay);
                            calendarView.addDecorator(markedDaysDecorator);
                            calendarView.addDecorator(highlightDecorator);
                            calendarView.invalidateDecorators();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }
}
