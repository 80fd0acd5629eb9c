/*
 * Shows the doctor's lab-test records in a paged, pull-to-refresh list filtered by status tabs,
 * fetched through CheckApi with RxJava. onCreateView sets up the refresh handler and the tabs,
 * then loads status 0 from offset 0. Tab clicks, pull-to-refresh and both bus events reset start
 * to 0 and reload with currentFlag, and load-more advances start by 10. loadData runs the call on
 * an io thread, delivers the reply on the main thread and passes each page to updateList, which
 * clears or appends to the adapter's rows. start, currentFlag, loadingMore and firstLoad are
 * shared by these paths, and loadData reads start, so start must be set before the call.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.tabs.SlidingTabStrip;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ExamineTestFragment extends SysFragment {

    private View rootView;

    private PinnedSectionListView listView;
    private PtrClassicFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;
    private ExaminationTestItemAdapter adapter;
    /**
     * True until the first reply or error arrives, so the loading overlay from setupRefresh is
     * hidden only once.
     */
    private boolean firstLoad;

    private SlidingTabStrip tabStrip;

    /**
     * Empty list passed to setupRefresh only so the adapter is created before data arrives.
     */
    private ArrayList<ExaminationTestItem> examinationTestList;
    /**
     * Rows behind the adapter; updateList clears them when start is 0 and appends otherwise, and
     * the field is never reassigned once created.
     */
    List<ExaminationTestItem> examinationTestItems;

    /**
     * Set while a load-more is pending; it stops overlapping load-mores and lets onError roll
     * start back.
     */
    private boolean loadingMore;
    /**
     * Offset sent as the page start, moving in steps of 10.
     */
    private int start;
    /**
     * Index of the last clicked status tab, sent as the status flag.
     */
    private int currentFlag = 0;

    @Override
    protected void init(Object glideModule) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_examine_fragment_check_record, container, false);
        // When the session is not enabled, only the layout is returned: no list setup, request or
        // bus registration happens.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        examinationTestList = new ArrayList<>();
        setupRefresh(examinationTestList);
        setupTabs();

        // Title positions are the flags sent to the server, so the order of these titles decides
        // which status each tab requests.
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("待检验");
        list.add("待出报告");
        list.add("已出报告");
        list.add("已结束");
        tabStrip.setTitles(list, 0);
        // New fragment, so start is 0 and this is the first page of the first tab.
        loadData(0);
        EventBus.getDefault().register(this);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Reloads from offset 0 with the flag of the selected tab.
     */
    public void onEventMainThread(RefreshEvent event) {
        this.start =0;
        this.loadData(currentFlag);
    }
    /**
     * Same offset-0 reload for the appointment-list event.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        this.start =0;
        this.loadData(currentFlag);
    }

    /**
     * Connects pull-to-refresh and load-more to loadData, creates the adapter through an initial
     * updateList, then shows the loading overlay; refreshHandler must exist before setupTabs or
     * loadData use it.
     */
    private void setupRefresh(ArrayList<ExaminationTestItem> list) {

        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);

        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at offset 0 and turns load-more back on, since a short
                // page may have disabled it.
                start = 0;
                ExamineTestFragment.this.refreshHandler.setLoadMoreEnabled(true);
                loadData(currentFlag);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A trigger while a page is loading is dropped, so start is advanced only once per
                // request.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Next page of 10; onError steps back again if the call fails.
                start += 10;
                loadData(currentFlag);
            }
        });
        // Called with the empty list at start 0, so the adapter is attached and the empty hint
        // shown before loading begins.
        updateList(list);
        firstLoad = true;
        refreshHandler.getHintViewFrame().showLoading();
    }

    /**
     * 更新列表
     *
     * @param examinationList
     */
    private void updateList(List<ExaminationTestItem> examinationList) {
        if (this.examinationTestItems == null) {
            this.examinationTestItems = new ArrayList<>();
        }
        // Offset 0 means a new first page, so earlier rows are removed; e.g. at start 20 the third
        // page is appended after the existing twenty rows.
        if (start == 0) {
            this.examinationTestItems.clear();
        }
        this.examinationTestItems.addAll(examinationList);

        // Content or empty is decided from all rows held, so an empty later page does not hide the
        // list.
        if (CollectionUtils.isNotEmpty(this.examinationTestItems)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmpty(null);
        }
        // The adapter is created once with this list object; afterwards only a change notification
        // is needed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            int[] itemLayouts = new int[]{R.layout.ngr_examine_item_pinner_title,
                    R.layout.ngr_examine_item_examination};
            adapter = new ExaminationTestItemAdapter(false, this.examinationTestItems, itemLayouts);
            adapter.setOnItemClickListener(new ItemListAdapter.OnItemViewClickListener<ExaminationTestItem>() {
                @Override
                public void onItemViewClick(View view, int position, ExaminationTestItem item) {
                    int id = view.getId();
                    // Photo taps are ignored; the row opens the lab-test detail and the report
                    // button opens the report page.
                    if (id != R.id.iv_photo) {
                        if (id == R.id.layout_item) {
                            Intent intent = new Intent(getActivity(), ExaminationTestDetailActivity.class);
                            // The lab record id is sent under the same checkRequestId extra key
                            // the examination list uses.
                            intent.putExtra("checkRequestId", item.labRecordInfo.labRecordId);
                            startActivity(intent);
                        } else if (id == R.id.tv_checkReport) {
                            String organDocID = item.labRecordInfo.organDocID;
                            // An empty organ document id leaves no report URL to build, so a toast
                            // is shown instead.
                            if (StringUtils.isEmpty(organDocID)) {
                                ToastHelper.showShort("该医院暂未开通报告服务");
                            } else {
                                WebViewActivity.start(getActivity(), Config.proxyUrl + organDocID, getString(R.string.ngr_examine_electric_report));
                            }
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        }
    }

    private void setupTabs() {
        tabStrip = (SlidingTabStrip) rootView.findViewById(R.id.tabStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_30)));
        tabStrip.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getColorBase(R.color.textColorBlue));
        tabStrip.setDividerColor(Color.TRANSPARENT);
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
            public void onTitleStateChanged(int index, String title, boolean selected) {
            }

            @Override
            public void onTitleClick(int index, String title) {
                // A tab change resets paging and turns load-more back on, then loads the new
                // status from offset 0.
                currentFlag = index;
                start = 0;
                ExamineTestFragment.this.refreshHandler.setLoadMoreEnabled(true);
                loadData(currentFlag);
            }
        });
    }

    /**
     * Builds the request from the session's doctor id, the flag and the current start field; the
     * reply is handled on the main thread.
     */
    public void loadData(int flag) {

        // The session's doctorId is parsed to an int; a non-numeric or null value throws
        // NumberFormatException here, before any request is made.
        int doctorId = Integer.parseInt(AppSession.doctorId);
        // Asks for the page at offset start with a page size of 10, matching the step load-more
        // uses.
        ApiClient.getDefault().create(CheckApi.class).findLabRecordsByDoctorAndStatus(
                doctorId, flag, start, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        // Hides the loading overlay once, whichever result comes first.
                        if (firstLoad) {
                            refreshHandler.getHintViewFrame().hideLoading();
                            firstLoad = false;
                        }
                        refreshHandler.refresh();
                        refreshHandler.resetHeader();
                        // Steps back only when there is a page to return from, e.g. a failure at
                        // 20 sets start to 10, so the next load-more asks for 20 again; start
                        // never goes below 0.
                        if (loadingMore && start >= 10) {
                            start -= 10;
                        }
                        loadingMore = false;
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted value is taken as one page of lab-test items.
                        onResult((ArrayList<ExaminationTestItem>) o);
                    }

                    public void onResult(ArrayList<ExaminationTestItem> list) {

                        if (firstLoad) {
                            refreshHandler.getHintViewFrame().hideLoading();
                            firstLoad = false;
                        }
                        // A null or empty page turns load-more off; a non-empty one turns it on.
                        if (!CollectionUtils.isNotEmpty(list)) {
                            refreshHandler.setLoadMoreEnabled(false);
                        } else {
                            if (list.size() == 0) {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            refreshHandler.setLoadMoreEnabled(true);
                        }
                        // A first page under 10 rows means no more pages, e.g. 4 rows at start 0
                        // disable load-more.
                        if (start == 0 && list.size() < 10) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        updateList(list);
                        // Stops the refresh or load-more animation; clearing loadingMore then
                        // allows the next load-more.
                        refreshHandler.refresh();
                        refreshHandler.resetHeader();
                        loadingMore = false;
                    }
                });
    }
}
