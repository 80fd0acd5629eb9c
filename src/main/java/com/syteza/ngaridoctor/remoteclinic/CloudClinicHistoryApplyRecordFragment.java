/*
 * Shows a doctor's cloud-clinic appointment applications in one pinned-section list under five tab
 * titles: all, pending payment, unreceived, unfinished and completed. The "all" tab is filled by a
 * paged combined request that groups records under header rows, and shared patient records fetched
 * separately are put at its head. The pending-payment, unfinished and completed tabs fetch their
 * own pages by status into cached lists on first selection, while the unreceived tab shows the
 * shared records. The field currentTab routes pull-to-refresh, load-more and title clicks to the
 * matching list. updateEmptyView closes every load by ending the refresh and load-more states and
 * choosing the empty or content view.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.tabs.SlidingTabStrip;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.model.AppointRecordCR;
import com.syteza.ngaridoctor.http.request.FindRequestClinicRecord;
import com.syteza.ngaridoctor.http.response.FindRequestClinicRecordResponse;
import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicHistoryApplyRecordAdapter;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindPatientRecordsResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云门诊预约申请记录
 */

public class CloudClinicHistoryApplyRecordFragment extends SysFragment {
    private PinnedSectionListView listView;

    private PtrClassicFrameLayout ptrFrameLayout;
    private RefreshHandler refreshHandler;
    /**
     * Guards load-more against overlapping requests; set in onLoadMore and cleared only inside
     * updateEmptyView.
     */
    private boolean loadingMore;
    /**
     * One adapter for every tab; showRecords swaps its item list when the tab changes.
     */
    private CloudClinicHistoryApplyRecordAdapter adapter;
    private View rootView;
    private SlidingTabStrip tabStrip;
    /**
     * Backing list of the "all" tab: optional shared group first, then orderPay, unfinished and
     * completed groups, each led by a header row whose request is null.
     */
    private ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> allRecords;

    /**
     * Cached pages for tab 1, filled by loadTabRecords with status 1; no header rows.
     */
    private ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> orderPayRecords;

    /**
     * Cached pages for tab 3, filled by loadTabRecords with status 2.
     */
    private ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> unfinishedRecords;

    /**
     * Cached pages for tab 4, filled by loadTabRecords with status 3.
     */
    private ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> completedRecords;
    /**
     * Shared records without a header, shown by tab 2 and refilled in place by loadSharedRecords.
     */
    private ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> sharedRecords;

    /**
     * Counts every non-header record appended by loadClinicRecords across all three groups, so it
     * is the next start offset for the "all" tab; e.g. a page with 2 orderPay, 0 unfinished and 3
     * completed makes it 5.
     */
    private int orderPayCount = 0;
    /**
     * Counts only completed records from loadClinicRecords; it is incremented and reset here but
     * not read.
     */
    private int completedCount = 0;
    /**
     * Header plus shared records as last inserted into allRecords, kept so the same objects can be
     * removed before a fresh set is inserted.
     */
    ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> sharedList = new ArrayList<>();

    /**
     * The refresh handler and list view must exist before the tab strip, whose click listener uses
     * them, and before the first load, whose callbacks use the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_remoteclinic_fragment_history_apply_list, container, false);
        // Without an enabled session the bare layout is returned and no list, handler or EventBus
        // registration is set up.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        allRecords = new ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam>();
        orderPayRecords = new ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam>();
        unfinishedRecords = new ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam>();
        completedRecords = new ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam>();
        sharedRecords = new ArrayList<>();
        setupRefresh(allRecords);
        initTabStrip();
        // The title order fixes the tab indices used everywhere in this class: 0 all, 1 pending
        // payment, 2 unreceived, 3 unfinished, 4 completed.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_all));
        list.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_orderPay));
        list.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unreceived));
        list.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unfinished));
        list.add(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_complete));
        tabStrip.setTitles(list, 0);
        loadClinicRecords(0, true);
        // Registered here and unregistered in onDestroyView, so refresh events are only received
        // while the view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A RefreshAppointListEvent drops the cached "all" and status lists and reloads the first page
     * with the loading hint.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        clearRecords();
        loadClinicRecords(0, true);
    }

    /**
     * Leaves sharedRecords and sharedList alone; loadSharedRecords replaces them on its next
     * response.
     */
    private void clearRecords() {
        allRecords.clear();
        orderPayRecords.clear();
        unfinishedRecords.clear();
        completedRecords.clear();
        orderPayCount = 0;
        completedCount = 0;
    }

    /**
     * Builds the pull-to-refresh frame around the pinned-section list and wires refresh, item
     * clicks and load-more; setupAdapter runs last because both listeners read the adapter.
     */
    private void setupRefresh(final ArrayList<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> objects) {
        ptrFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.PinnedSectionListView);
        // Refresh is routed by the selected tab: cached data for that tab is cleared and its first
        // page is fetched, while tab 2 refetches the whole shared list.
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshHandler.setLoadMoreEnabled(true);
                if (currentTab == 0)
                {
                    clearRecords();
                    loadClinicRecords(0, false);
                } else if (currentTab == 2) {
                    // The shared request has no paging, so refresh and load-more on tab 2 both
                    // refetch everything.
                    loadSharedRecords();
                } else if (currentTab == 1)//待支付
                {
                    orderPayRecords.clear();
                    loadTabRecords(1, 0);
                } else if (currentTab == 3) {
                    unfinishedRecords.clear();
                    loadTabRecords(2, 0);
                } else if (currentTab == 4)
                {
                    completedRecords.clear();
                    loadTabRecords(3, 0);
                }

            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setScrollLoadEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        // Positions index into the adapter's current items, which depend on the selected tab.
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // request 为空的条目是分组标题
                if(adapter.getItems().get(position).request==null)
                {
                    return;
                }
                // Opens the appointment order screen for the tapped record, passing its
                // appointment record id and the boolean flag true.
                ARouter.getInstance().build("/remoteclinic/appointorder").withInt("KEY_DATA_INTEGER", adapter.getItems().get(position).request.appointrecord.getAppointRecordId()).
                        withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());

            }
        });
        // Load-more uses a different offset per tab: the "all" tab uses orderPayCount because
        // adapter items also hold header and shared rows, while status tabs hold only records, so
        // their item count is the offset.
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Any path that ends in updateEmptyView clears the flag; a status-tab response for
                // a tab no longer selected does not reach it.
                if (loadingMore) return;
                loadingMore = true;
                if (currentTab == 0)
                {
                    int allCount = adapter.getItems().size() + sharedList.size();
                    loadClinicRecords(orderPayCount, false);
                } else if (currentTab == 2) {
                    loadSharedRecords();
                } else if (currentTab == 1)//待支付
                {
                    loadTabRecords(1, adapter.getItems().size());
                } else if (currentTab == 3) {
                    loadTabRecords(2, adapter.getItems().size());
                } else if (currentTab == 4)
                {
                    loadTabRecords(3, adapter.getItems().size());
                }
            }
        });
        setupAdapter(allRecords);
    }


    private void setupAdapter(List<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> objects) {
        // Two row layouts: pinned section title for header rows and the record item for real
        // records.
        int[] layoutIds = new int[]{R.layout.ngr_remoteclinic_item_pinner_title, R.layout.ngr_remoteclinic_item_cloudclinic_history_applyrecord};
        adapter = new CloudClinicHistoryApplyRecordAdapter(objects, layoutIds,
                getContext());
        listView.setAdapter(adapter);
    }


    /**
     * Fetches one page of 10 records for the doctor and appends it to allRecords grouped by
     * status, then refreshes the shared group; startIndex is the count of records already loaded.
     */
    private void loadClinicRecords(int startIndex, final boolean showLoading) {
        FindRequestClinicRecord request = new FindRequestClinicRecord();
        request.doctorId = AppSession.doctorId;
        request.start = startIndex;
        request.pageCount = 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                FindRequestClinicRecordResponse responses = (FindRequestClinicRecordResponse) response;
                int orderSize = responses.orderPay.size();
                // The orderPay header is added only when allRecords is empty, so later pages
                // append orderPay rows under the existing header.
                if (orderSize > 0 && allRecords.size() == 0) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(null, "orderPay"));
                }
                for (int i = 0; i < orderSize; i++) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(responses.orderPay.get(i), "orderPay"));
                    orderPayCount++;
                }
                int unfinishedSize = responses.unfinished.size();
                // An unfinished header is added when the list is empty or the last row belongs to
                // orderPay; if the last row is already unfinished, a later page continues that
                // group without a second header.
                if (unfinishedSize > 0 && allRecords.size() == 0) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(null, "unfinished"));
                } else if (unfinishedSize > 0 && allRecords.get(allRecords.size() - 1).status.equals("orderPay")) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(null, "unfinished"));
                }
                for (int i = 0; i < unfinishedSize; i++) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(responses.unfinished.get(i), "unfinished"));
                    orderPayCount++;
                }
                int completedSize = responses.completed.size();
                if (completedSize > 0 && allRecords.size() == 0) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(null, "completed"));
                } else if (completedSize > 0 && allRecords.get(allRecords.size() - 1).status.equals("orderPay") || (completedSize > 0 && allRecords.get(allRecords.size() - 1).status.equals("unfinished"))) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(null, "completed"));
                }
                for (int i = 0; i < completedSize; i++) {
                    allRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(responses.completed.get(i), "completed"));
                    // Trace: an empty list receiving 2 orderPay, 0 unfinished and 3 completed gets
                    // an orderPay header, 2 rows, a completed header (last status is orderPay) and
                    // 3 rows, leaving orderPayCount 5 and completedCount 3.
                    orderPayCount++;
                    completedCount++;
                }

                // A page with no records in any group ends paging for the "all" tab.
                if (responses.orderPay.size() == 0 && responses.completed.size() == 0 && responses.unfinished.size() == 0) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                adapter.notifyDataSetChanged();
                // On success, the empty-or-content view and load completion are handled by the
                // shared-records callbacks, which also move the shared group back to the head.
                loadSharedRecords();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the list keeps whatever it already had and the loading state is
                // closed.
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        });

        // Shown after the request is posted; the callbacks later replace it through
        // updateEmptyView.
        if (showLoading) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Every load path ends here, so it both picks the empty hint or content and closes refresh,
     * load-more and the loadingMore guard.
     */
    private void updateEmptyView() {
        if (adapter.getItems().size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_nodetail2, getApplicationContext().getResources().getString(R.string.ngr_remoteclinic_emptymeiyouzhaodao), null, null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        loadingMore = false;
    }

    /**
     * Fetches the shared patient records for the doctor and organ; the subscription is disposed
     * when the fragment is destroyed.
     */
    private void loadSharedRecords() {
        ApiClient.getInstance()
                .create(AppointSourceApi.class)
                .findPatientRecords(AppSession.doctor.getDoctorId(), AppSession.doctor.getOrgan())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleRecords((FindPatientRecordsResponse) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                    }

                    public void handleRecords(FindPatientRecordsResponse o) {
                        // Removes the previously inserted shared rows only while all of them are
                        // still in allRecords; after clearRecords the list is empty and nothing is
                        // removed.
                        if (allRecords.containsAll(sharedList)) {
                            allRecords.removeAll(sharedList);
                        }
                        sharedList.clear();
                        sharedRecords.clear();
                        // A null or empty response leaves no shared group and an empty
                        // sharedRecords list, so tab 2 shows the empty hint.
                        if (o == null || o.size() == 0) {
                            updateEmptyView();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Header row with status "sharing" and a null request, so item clicks
                        // ignore it like the other headers.
                        sharedList.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(null, "sharing"));
                        // Each shared entry is copied into the record type the adapter renders,
                        // using the patient part for name, birthday and sex and the record part
                        // for the appointment fields.
                        for (FindToDoTodayResponse.Param1 p : o) {
                            FindRequestClinicRecordResponse.Param1 record = new FindRequestClinicRecordResponse.Param1();
                            record.appointrecord = new AppointRecordCR();
                            record.appointrecord.setPatientName(p.patient.getPatientName());
                            record.appointrecord.setOppdoctorText(p.record.getOppdoctorText());
                            record.appointrecord.setOppdepartName(p.record.getOppdepartName());
                            record.appointrecord.setAppointDate(p.record.getAppointDate());
                            record.appointrecord.setTelClinicFlag(p.record.getTelClinicFlag());
                            record.appointrecord.setAppointRecordId(p.record.getAppointRecordId());
                            record.appointrecord.setClinicObject(p.record.getClinicObject());
                            record.appointrecord.setDoctorIdText(p.record.getDoctorIdText());
                            record.appointrecord.setOrganIdText(p.record.getOrganIdText());
                            record.appointrecord.setAppointDepartName(p.record.getAppointDepartName());
                            record.birthday = p.patient.getBirthday();
                            record.patientSexText = p.patient.patientSexText;
                            sharedRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(record, "sharing"));
                        }
                        sharedList.addAll(sharedRecords);
                        // Inserted at index 0, so shared rows come before the orderPay, unfinished
                        // and completed groups; orderPayCount does not count them.
                        allRecords.addAll(0, sharedList);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
    }

    /**
     * 初始化Tab
     */
    private void initTabStrip() {
        // Styles the tab titles; the page-change listener does nothing, and selection is handled
        // by the title click listener.
        tabStrip = (SlidingTabStrip) rootView.findViewById(R.id.tabStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_30)));
        tabStrip.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getColorBase(R.color.textColorBlue));
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setOnTitleClickListner(new SlidingTabStrip.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position, String title) {

                // Load-more is re-enabled on each switch; showRecords or loadTabRecords disables
                // it again when the chosen list is empty.
                currentTab = position;
                refreshHandler.setLoadMoreEnabled(true);
                if (position == 0) {
                    showRecords(allRecords);
                } else if (position == 1) {
                    // A status tab fetches its first page only while its cache is empty; otherwise
                    // cached pages are shown without a request.
                    if (orderPayRecords.size() == 0) {
                        loadTabRecords(1, 0);
                    } else {
                        showRecords(orderPayRecords);
                    }
                } else if (position == 2) {
                    // Tab 2 never fetches on selection; it shows whatever the last
                    // loadSharedRecords response left.
                    showRecords(sharedRecords);
                } else if (position == 3) {
                    if (unfinishedRecords.size() == 0) {
                        loadTabRecords(2, 0);
                    } else {
                        showRecords(unfinishedRecords);
                    }
                } else if (position == 4) {
                    if (completedRecords.size() == 0) {
                        loadTabRecords(3, 0);
                    } else {
                        showRecords(completedRecords);
                    }
                }
            }

            @Override
            public void onTitleClick(int index, String title, boolean isLong) {

            }
        });
    }

    /**
     * Index of the selected tab title, 0 to 4, starting on the "all" tab.
     */
    private int currentTab = 0;

    /**
     * Makes list the adapter's items and closes any pending load; an empty list also turns off
     * load-more.
     */
    private void showRecords(List<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> list) {
        if (list.size() == 0) {
            refreshHandler.setLoadMoreEnabled(false);
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Fetches one page of 10 records of one status (1 pending payment, 2 unfinished, 3 completed)
     * starting at start and appends it to that status's cached list.
     */
    private void loadTabRecords(final int status, final int start) {
        ApiClient.getInstance()
                .create(AppointSourceApi.class)
                .findClinicRecords(AppSession.doctor.getDoctorId(), status, start, 10)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleRecords((FindRequestClinicRecordResponse) o);
                    }

                    public void handleRecords(@NonNull FindRequestClinicRecordResponse responses) {
                        int size = 0;
                        // The response is stored by the status that was requested, and shown only
                        // if that status's tab is still selected.
                        boolean isCurrent = (status == 1 && currentTab == 1) || (status == 2 && currentTab == 3) || (status == 3 && currentTab == 4);
                        // Only the group that matches the requested status is read from the
                        // response; the other groups are ignored.
                        if (status == 1)//待支付
                        {
                            size = responses.orderPay.size();
                            for (int i = 0; i < size; i++) {
                                orderPayRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(responses.orderPay.get(i), "orderPay"));
                            }
                            if (isCurrent) showRecords(orderPayRecords);
                        } else if (status == 2) {
                            size = responses.unfinished.size();
                            for (int i = 0; i < size; i++) {
                                unfinishedRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(responses.unfinished.get(i), "unfinished"));
                            }
                            if (isCurrent) showRecords(unfinishedRecords);
                        } else if (status == 3)
                        {
                            size = responses.completed.size();
                            for (int i = 0; i < size; i++) {
                                completedRecords.add(new CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam(responses.completed.get(i), "completed"));
                            }
                            if (isCurrent) showRecords(completedRecords);
                        }
                        // An empty page for the visible tab ends paging; for a tab that is not
                        // selected, load-more is left as it is.
                        if (size == 0 && isCurrent) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // The error path closes the pending load for whichever tab is selected.
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * No setup is needed here; all initialisation happens in onCreateView.
     */
    @Override
    protected void init(Object savedInstanceState) {

    }

}
