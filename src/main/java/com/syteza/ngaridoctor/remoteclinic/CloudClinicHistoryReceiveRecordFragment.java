/*
 * Shows received remote-clinic appointment records in three tabs: all, unfinished and completed.
 * Each tab has its own list, and one shared adapter is pointed at the list of the current tab. The
 * all tab loads through a JSON post that returns both statuses per page and inserts section-header
 * entries. The status tabs load through an Rx API call filtered by status code, which equals the
 * tab index. Pull-to-refresh and load-more go to the loader that matches selectedTab, and every
 * response or failure ends in refreshViewState.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.tabs.SlidingTabStrip;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.FindReceiveClinicRecord;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicHistoryReceiveRecordAdapter;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程医疗记录历史，收到预约界面
 */
public class CloudClinicHistoryReceiveRecordFragment extends SysFragment{

    private View rootView;
    private Doctor doctor;
    private RefreshHandler refreshHandler;
    private PinnedSectionListView listView;
    private CloudClinicHistoryReceiveRecordAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    private SlidingTabStrip tabStrip;
    /**
     * Rows for the all tab: records plus header entries with a null request that mark where the
     * unfinished and completed sections begin.
     */
    private ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> allRecords;
    /**
     * Rows for the unfinished and completed tabs hold only records and no headers, so their size
     * is also the next page offset.
     */
    private ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> unfinishedRecords;
    private ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> completedRecords;
    /**
     * Number of real records in allRecords, headers excluded; it is the start offset of the next
     * all-tab page, e.g. after two pages of 10 it is 20 while allRecords may hold 22 entries.
     */
    private int totalCount = 0;
    private int completedCount = 0;
    /**
     * Set when a load-more request starts and cleared by refreshViewState, so repeated load-more
     * callbacks don't send overlapping page requests.
     */
    private boolean loadingMore;
    /**
     * Message 0 triggers the first all-tab load with the loading hint; onCreateView posts it with
     * a one-second delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                requestRecords(0, true);
            }
        }
    };

    /**
     * Index of the selected tab: 0 all, 1 unfinished, 2 completed; 1 and 2 are also the status
     * codes sent by requestRecordsByStatus.
     */
    private int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_remoteclinic_fragment_history_receive_list, container, false);
        // When the session is not enabled, the bare layout is returned and no lists, views,
        // listeners or event registration are set up, so those members stay null.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        allRecords = new ArrayList<>();
        unfinishedRecords = new ArrayList<>();
        completedRecords = new ArrayList<>();
        // initRefresh must run before the first load, because it creates the refresh handler and
        // the adapter that every loader and refreshViewState use.
        initRefresh(allRecords);
        initTabs();
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_all));
        titles.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unfinished));
        titles.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_complete));
        tabStrip.setTabTitles(titles, 0);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        handler.sendEmptyMessageDelayed(0, 1000L);
        // Registration lets InformRefreshEvent reload the list; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    protected void init(Object o) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InformRefreshEvent event) {
        // All three lists are cleared, so an unselected status tab fetches again on its next click,
        // because it loads only when its list is empty; a selected status tab reloads now.
        clearRecords();
        requestRecords(0, true);
        if (selectedTab != 0) {
            requestRecordsByStatus(selectedTab, 0);
        }
    }

    /**
     * Resets the lists and counters together, because the all-tab offset in totalCount must match
     * what allRecords holds.
     */
    private void clearRecords() {
        allRecords.clear();
        unfinishedRecords.clear();
        completedRecords.clear();
        totalCount = 0;
        completedCount = 0;
    }

    /**
     * 初始化下拉刷新控件等
     */
    private void initRefresh(ArrayList<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> adapterData) {
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        // Pull-to-refresh reloads only the selected tab from offset 0: the all tab clears every
        // list, while a status tab clears just its own. Load more is turned back on because an
        // earlier empty page may have switched it off.
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshHandler.setLoadMoreEnabled(true);
                if (selectedTab == 0) {
                    clearRecords();
                    requestRecords(0, false);
                }
                else if (selectedTab == 1) {
                    unfinishedRecords.clear();
                    requestRecordsByStatus(1, 0);
                }
                else if (selectedTab == 2) {
                    completedRecords.clear();
                    requestRecordsByStatus(2, 0);
                }
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Section header rows carry no request, so tapping them does nothing.
                if (adapter.getItems().get(position).request == null)
                    return;
                // Opens the appointment order screen for the tapped record, passing its
                // appointment record id and false.
                ARouter.getInstance().build("/remoteclinic/appointorder")
                        .withInt("KEY_DATA_INTEGER", adapter.getItems().get(position).request.appointrecord.getAppointRecordId())
                        .withBoolean("KEY_DATA_BOOLEN", false)
                        .navigation(getActivity());
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore)
                    return;
                loadingMore = true;
                // The all tab continues from totalCount because allRecords also holds headers; the
                // status tabs use the shown list's size, which counts only records.
                if (selectedTab == 0) {
                    requestRecords(totalCount, false);
                }
                else if (selectedTab == 1) {
                    requestRecordsByStatus(1, adapter.getItems().size());
                }
                else if (selectedTab == 2) {
                    requestRecordsByStatus(2, adapter.getItems().size());
                }
            }
        });
        initAdapter(allRecords);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter(List<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> adapterData){
        // we initialize the layoutIds for every item type
        int[] layoutIds = new int[]{
                R.layout.ngr_remoteclinic_item_pinner_title, R.layout.ngr_remoteclinic_item_cloudclinic_history_applyrecord
        };
        // The adapter starts out backed by allRecords; showRecords later swaps in the list of
        // whichever tab is shown.
        adapter = new CloudClinicHistoryReceiveRecordAdapter(adapterData, layoutIds, getContext());
        listView.setAdapter(adapter);
    }

    /**
     * 获取数据，刷新UI
     */
    private void requestRecords(int start, boolean showHintView) {
        FindReceiveClinicRecord request = new FindReceiveClinicRecord();
        request.doctorId = AppSession.doctorId;
        request.start = start;
        // Pages of 10; start is the number of records already loaded, not a page number.
        request.pageCount = 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // Nothing is changed when isContextEnable() reports false.
                if (!isContextEnable()) {
                    return;
                }
                FindReceiveClinicRecordResponse res = (FindReceiveClinicRecordResponse) response;

                int unfinishedNum, completedNum;
                ClouldClinicHistoryReceiveRecordParam param;

                unfinishedNum = res.unfinished.size();
                // The unfinished header is added only while the list is still empty, so it appears
                // once, at the top, and later pages append under it.
                if (unfinishedNum > 0 && allRecords.size() == 0) {
                    allRecords.add(new ClouldClinicHistoryReceiveRecordParam(null, "unfinished"));
                }
                for (int i = 0 ; i < unfinishedNum; i++) {
                    param = new ClouldClinicHistoryReceiveRecordParam(res.unfinished.get(i), "unfinished");
                    allRecords.add(param);
                    totalCount++;
                }

                completedNum = res.completed.size();
                // The completed header goes in when the list is empty or ends with an unfinished
                // entry. Example: a page of 3 unfinished and 7 completed gives header, 3 records,
                // header, 7 records, with totalCount 10. A next page of 10 completed adds no
                // header, because the list then ends in completed.
                if (completedNum > 0 && allRecords.size() == 0) {
                    allRecords.add(new ClouldClinicHistoryReceiveRecordParam(null, "completed"));
                }
                else if (completedNum > 0 && allRecords.get(allRecords.size() - 1).status.equals("unfinished")) {
                    allRecords.add(new ClouldClinicHistoryReceiveRecordParam(null, "completed"));
                }
                for (int i = 0 ; i < completedNum; i++) {
                    param = new ClouldClinicHistoryReceiveRecordParam(res.completed.get(i), "completed");
                    allRecords.add(param);
                    totalCount++;
                    completedCount++;
                }

                // An empty page means no more data, so load more is switched off until a refresh
                // or tab click turns it on again.
                if (res.completed.size() == 0 && res.unfinished.size() == 0) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshViewState();
                // The adapter is notified even when it currently shows a status list, since
                // allRecords is filled whichever tab is selected.
                adapter.notifyDataSetChanged();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                refreshViewState();
            }
        });
        // The loading hint appears only for the delayed first load and event-driven reloads;
        // pull-to-refresh and load more have their own indicators.
        if (showHintView) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * 刷新view
     */
    private void refreshViewState() {
        // Picks the empty hint or the content by the list the adapter currently holds, then ends
        // both refresh and load-more indicators and releases the loadingMore guard.
        if (adapter.getItems().size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_nodetail2, getApplicationContext().getResources().getString(R.string.ngr_remoteclinic_emptymeiyouzhaodao), null, null);
        }
        else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.finishRefresh();
        refreshHandler.finishLoadMore();
        loadingMore = false;
    }

    /**
     * 初始化切换条
     */
    private void initTabs() {

        tabStrip = (SlidingTabStrip) rootView.findViewById(R.id.tabStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        // The dimension comes in pixels and is converted to sp for the tab text size.
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_30)));
        tabStrip.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getColorBase(R.color.textColorBlue));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
            }
        });
        tabStrip.setOnTitleClickListner(new SlidingTabStrip.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position, String who) {
                // This must be set before any request, because responses are shown only if their
                // tab is still selected when they arrive.
                selectedTab = position;
                refreshHandler.setLoadMoreEnabled(true);
                if (position == 0) {
                    showRecords(allRecords);
                }
                else if (position == 1) {
                    if (unfinishedRecords.size() == 0) {
                        requestRecordsByStatus(1, 0);
                    }
                    else {
                        showRecords(unfinishedRecords);
                    }
                }
                else if (position == 2) {
                    if (completedRecords.size() == 0) {
                        requestRecordsByStatus(2, 0);
                    }
                    else {
                        showRecords(completedRecords);
                    }
                }
            }
            @Override
            public void onTitleClickWithMessage(int position, String who, boolean isMsg) {
            }
        });
    }

    /**
     * 更新显示内容
     */
    private void showRecords(List<ClouldClinicHistoryReceiveRecordParam> records) {
        // Repoints the shared adapter at the given tab's list rather than copying it, so later
        // appends to that list show after the next notify.
        adapter.setItems(records);
        adapter.notifyDataSetChanged();
        refreshViewState();
    }

    /**
     * 获取指定状态的预约记录
     */
    private void requestRecordsByStatus(int status, int start) {
        // Asks for 10 records of the given status from start, using the doctor id from AppSession,
        // and applies the app's scheduler transformer before subscribing.
        ApiClient.getInstance().create(AppointSourceApi.class).findReceiveRecordsByStatus(AppSession.doctor.doctorId.intValue(), status, start, 10).compose(RxSchedulers.<FindReceiveClinicRecordResponse>applySchedulers())
                .subscribe(new RxObserver<FindReceiveClinicRecordResponse>() {
                    @Override
                    public void onNext(@NonNull FindReceiveClinicRecordResponse response) {

                        int num = 0;
                        ClouldClinicHistoryReceiveRecordParam param;
                        // Results are filed by the status requested; they are shown only if that
                        // tab is still selected.
                        if (status == 1) {
                            num = response.unfinished.size();
                            for (int i = 0 ; i < num ; i++) {
                                param = new ClouldClinicHistoryReceiveRecordParam(response.unfinished.get(i), "unfinished");
                                unfinishedRecords.add(param);
                            }
                        }
                        else if (status == 2) {
                            num = response.completed.size();
                            for (int i = 0 ; i < num ; i++) {
                                param = new ClouldClinicHistoryReceiveRecordParam(response.completed.get(i), "completed");
                                completedRecords.add(param);
                            }
                        }

                        // When the user has moved to another tab, the fetched rows stay in their
                        // list for later, and only the indicators and loadingMore are reset.
                        if (selectedTab != status) {
                            refreshViewState();
                            return;
                        }
                        showRecords(status == 1 ? unfinishedRecords : completedRecords);

                        // Load more is a single switch for all tabs, so an empty page here
                        // disables it until a tab click or refresh enables it again.
                        if (num == 0) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failure still stops the indicators and clears loadingMore, so a later
                        // pull or load more can retry.
                        refreshViewState();
                        adapter.notifyDataSetChanged();
                    }

                });
    }
}
