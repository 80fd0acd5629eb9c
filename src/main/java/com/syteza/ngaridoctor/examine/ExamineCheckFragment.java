/*
 * Shows a doctor's examination requests in a paged, pull-to-refresh list that is filtered by
 * status tabs. onCreateView builds the refresh handler and the tab strip, then loads status 0 from
 * offset 0. Tab clicks, pull-to-refresh and both bus events reset the shared start offset to 0 and
 * reload with currentFlag, while load-more advances start by 10. loadData posts the request, and
 * its callbacks pass each page to updateList, which clears or appends to the adapter's rows and
 * switches the hint view between content and empty. start, currentFlag, loadingMore and firstLoad
 * are shared by all these paths, and loadData reads start, so start must be set before it is
 * called.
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
import com.android.sys.component.d.JsonHttpUtil;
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
import com.syteza.ngaridoctor.http.model.ExaminationItem;
import com.syteza.ngaridoctor.http.request.ExaminatiionListRequest;
import com.syteza.ngaridoctor.http.response.ExaminationList;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamineCheckFragment extends SysFragment {

    private View rootView;

    private PinnedSectionListView listView;
    private PtrClassicFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;
    private ExaminationItemAdapter adapter;
    /**
     * True from setup until the first reply arrives, success or failure, so the loading overlay
     * shown in setupRefresh is hidden exactly once.
     */
    private boolean firstLoad;

    private SlidingTabStrip tabStrip;

    /**
     * Empty list handed to setupRefresh only so the adapter exists before any data arrives; pages
     * are never stored here.
     */
    private ArrayList<ExaminationItem> examinationList;
    /**
     * Rows behind the adapter: cleared when start is 0, appended to otherwise, and never
     * reassigned once created.
     */
    List<ExaminationItem> examinationItems;

    /**
     * Set while a load-more request is in flight; it blocks a second load-more and tells the fail
     * callback to roll start back.
     */
    private boolean loadingMore;
    /**
     * Offset of the page being requested, stepping by 10; e.g. two load-mores after a reset
     * request offsets 10 and then 20.
     */
    private int start;
    /**
     * Index of the last clicked status tab, sent as the request flag.
     */
    private int currentFlag = 0;

    @Override
    protected void init(Object glideModule) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_examine_fragment_check_record, container, false);
        // When the session is not enabled, the bare layout is returned with no list, tabs, request
        // or bus registration.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        examinationList = new ArrayList<>();
        setupRefresh(examinationList);
        setupTabs();

        // Each title's position becomes the flag sent with the request, so reordering titles
        // changes what each tab asks for.
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("待检查");
        list.add("待出报告");
        list.add("已出报告");
        list.add("已结束");
        tabStrip.setTitles(list, 0);
        // The fragment is new, so start is still 0 and this fetches the first page of the first
        // tab.
        loadData(0);
        // Registered after the first load, so bus events trigger reloads from here until
        // onDestroyView unregisters.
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
    public void onEventMainThread(RefreshAppointListEvent event) {
        this.start =0;
        this.loadData(currentFlag);
    }
    /**
     * Same reload as for the appointment-list event: offset 0 and the current tab.
     */
    public void onEventMainThread(RefreshEvent event) {
        this.start =0;
        this.loadData(currentFlag);
    }

    /**
     * Wires pull-to-refresh and load-more to loadData, attaches the adapter through an initial
     * updateList, then shows the loading overlay. It must run before setupTabs and loadData, since
     * both use refreshHandler.
     */
    private void setupRefresh(ArrayList<ExaminationItem> list) {

        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);

        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at offset 0 and turns load-more back on, because a short or
                // empty page may have switched it off.
                start = 0;
                ExamineCheckFragment.this.refreshHandler.setLoadMoreEnabled(true);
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
                // Ignores repeat triggers while a page is pending, so start advances only once per
                // request.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Moves to the next page of 10; the fail callback subtracts this again.
                start += 10;
                loadData(currentFlag);
            }
        });
        // Runs with the empty list while start is 0, so it creates the adapter and shows the empty
        // hint before the loading overlay covers it.
        updateList(list);
        firstLoad = true;
        refreshHandler.getHintViewFrame().showLoading();
    }

    /**
     * 更新列表
     *
     * @param examinationList
     */
    private void updateList(List<ExaminationItem> examinationList) {
        if (this.examinationItems == null) {
            this.examinationItems = new ArrayList<>();
        }
        // A start of 0 means a fresh first page (initial load, tab change, refresh or event), so
        // old rows are dropped; any other offset appends, e.g. start 10 adds the second page after
        // the first ten rows.
        if (start == 0) {
            this.examinationItems.clear();
        }
        this.examinationItems.addAll(examinationList);

        // The hint follows all rows held, not only this page, so an empty later page keeps the
        // content visible.
        if (CollectionUtils.isNotEmpty(this.examinationItems)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmpty(null);
        }
        // The adapter is built once, on the first call, with this same list object; later calls
        // only notify it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            int[] itemLayouts = new int[]{R.layout.ngr_examine_item_pinner_title,
                    R.layout.ngr_examine_item_examination};
            adapter = new ExaminationItemAdapter(false, this.examinationItems, itemLayouts);
            adapter.setOnItemClickListener(new ItemListAdapter.OnItemViewClickListener<ExaminationItem>() {
                @Override
                public void onItemViewClick(View view, int position, ExaminationItem item) {
                    int id = view.getId();
                    // Taps on the photo do nothing; the row opens the detail screen and the report
                    // button opens the report page.
                    if (id != R.id.iv_photo) {
                        if (id == R.id.layout_item) {
                            Intent intent = new Intent(getActivity(), ExaminationDetailActivity.class);
                            intent.putExtra("checkRequestId", item.checkRequest.getCheckRequestId());
                            startActivity(intent);
                        } else if (id == R.id.tv_checkReport) {
                            String organDocID = item.checkRequest.getOrganDocID();
                            // Without an organ document id no report URL can be built, so a toast
                            // is shown instead of the web view.
                            if (StringUtils.isEmpty(organDocID)) {
                                ToastHelper.showShort("该医院暂未开通报告服务");
                            } else {
                                // The report URL is the configured proxy prefix followed by the
                                // document id.
                                WebViewActivity.start(getActivity(), Config.proxyUrl + organDocID, getString(R.string.ngr_examine_electric_report));
                            }
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        }
    }

    /**
     * Styles the status strip and makes a title click the only path that changes currentFlag; the
     * page-change callbacks do nothing.
     */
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
                // Switching tab resets paging and turns load-more back on before fetching the new
                // status from offset 0.
                currentFlag = index;
                start = 0;
                ExamineCheckFragment.this.refreshHandler.setLoadMoreEnabled(true);
                loadData(currentFlag);
            }
        });
    }

    /**
     * Sends doctorId, the given flag and the current start field; every call shown passes
     * currentFlag, or 0 on first load.
     */
    public void loadData(int flag) {
        ExaminatiionListRequest request = new ExaminatiionListRequest();
        request.doctorId = AppSession.doctorId;
        request.flag = flag;
        request.start = start;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // Hides the initial loading overlay once, on whichever reply comes first.
                if (firstLoad) {
                    refreshHandler.getHintViewFrame().hideLoading();
                    firstLoad = false;
                }
                ExaminationList list = (ExaminationList) response;
                // An empty or null page turns load-more off; a non-empty page turns it on.
                if (!CollectionUtils.isNotEmpty(list)) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    if (list.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // A first page shorter than 10 means there is nothing more, e.g. 7 rows at start 0
                // turn load-more off; a short later page leaves it on until an empty page arrives.
                if (start == 0 && list.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                updateList(list);
                // Ends the refresh or load-more animation, and clearing loadingMore lets the next
                // load-more run.
                refreshHandler.refresh();
                refreshHandler.resetHeader();
                loadingMore = false;
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errorCode, String msg) {
                if (firstLoad) {
                    refreshHandler.getHintViewFrame().hideLoading();
                    firstLoad = false;
                }
                // Undoes the step taken in onLoadMore so the same page is asked for again, e.g. a
                // failed load at 30 puts start back to 20.
                if (loadingMore) {
                    start -= 10;
                }
                refreshHandler.refresh();
                refreshHandler.resetHeader();
                loadingMore = false;
            }
        });
    }
}
