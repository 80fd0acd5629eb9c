/*
 * Shows the signed-in doctor's received gifts as a pull-to-refresh list with paging. A refresh
 * clears the gift list and calls loadMindGiftSummary, whose response supplies both the totals for
 * the header views and the first page of gifts. Each later load-more calls loadMindGiftPages with
 * pageIndex advanced by 10 and appends that page. Both paths add into selectedPatients and then
 * call refreshAdapter, which creates the adapter once and afterwards only notifies it. When the
 * summary has no gifts, or its request fails, a plain total and hint are shown in the layout
 * instead of the list headers, and pull-to-refresh is switched off.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.MindGiftService_findMyMindGiftByDoctorIdRequest;
import com.syteza.ngaridoctor.http.request.MindGiftService_findMyMindGiftPagesByDoctorIdRequest;
import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response.MindGiftService_findMyMindGiftPagesByDoctorIdResponse;
import com.syteza.ngaridoctor.settings.data.MindGiftAdapter;

import eh.entity.bus.MindGift;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path="/settings/mymindgiftlist")
public class MyMindGiftListActivity extends SysFragmentActivity {
    /**
     * Wraps the pull-to-refresh frame; it supplies the ListView and calls onRefresh and
     * onLoadMore.
     */
    private RefreshHandler refreshHandler;
    private MindGiftAdapter adapter;
    private ListView listView;
    private RelativeLayout totalLayout;//不含礼物时显示在布局中加载的语句
    private View headerBgView;//含礼物时显示在头布局中的语句
    private TextView totalText, totalTextInBg, numText, hintText;
    /**
     * Gifts shown by the list, in load order; the adapter is built over this list, and item clicks
     * index it with the two header rows subtracted.
     */
    private List<MindGift> selectedPatients;
    private int sizeLimit = 0;
    /**
     * Offset for the next page request. It is stepped by 10 (the page limit) on load more and
     * reset to 0 on refresh; e.g. the summary gives gifts 0-9, then load more asks for index 10,
     * then 20.
     */
    private int pageIndex = 0;//会随着分页条件改
    private int loadCount = 0;
    private View headerView;
    private PtrClassicFrameLayout ptrLayout;
    /**
     * Set false when a request fails, so the next load-more retries the same pageIndex instead of
     * skipping ahead; any success sets it back to true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen from this layout with the top bar fragment hosted in topbar_fragment;
        // initViews must run after it, because it looks up views in that layout.
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_mindgift_list, R.id.topbar_fragment, -1);
        initViews();
    }

    @Override
    public void handle(View view, Object data) {
        // Only the top bar's left button is handled, and it closes the screen.
        if (view != null && view.getId() == R.id.left) {

            super.finish();
        }

    }

    @Override
    public Object getInstanceParam(Object obj) { //对于上面的TopbarFragment所传递的参数对象
        Object param = null;
        // The classes must match exactly, so any other fragment, including a subclass, gets null.
        if (obj.getClass() == TopbarFragment.class) { //以类为依据进行判断
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();

            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParam.setText("我的礼物");
            param = topbarParam;
        }
        return param;
    }

    private void initViews() {
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrLayout, RefreshHandler.ContentType.ListView);
        // No other code here starts the first load, so the initial data depends on this auto
        // refresh calling onRefresh.
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // An existing list is cleared rather than replaced, so the object that
                // refreshAdapter handed to MindGiftAdapter stays the same; a new list is made only
                // when none exists yet.
                if (selectedPatients != null)
                    selectedPatients.clear();
                else
                    selectedPatients = new ArrayList<>();

                // A short page may have disabled load more, so each refresh turns it back on
                // before starting again from index 0.
                refreshHandler.setLoadMoreEnabled(true);
                pageIndex = 0;
                loadMindGiftSummary();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The index only moves on after a successful request; after a failure the same
                // page is requested again.
                if (hasMore) {
                    pageIndex = pageIndex + 10;
                }
                loadMindGiftPages();
            }
        });
        listView = refreshHandler.getListView();
        totalLayout = (RelativeLayout) findViewById(R.id.tl_Total);
        totalText = (TextView) findViewById(R.id.tv_Total);
        // The header views are inflated once here and are attached to the list only by
        // showSummary.
        headerBgView = View.inflate(MyMindGiftListActivity.this, R.layout.ngr_settings_itme_mindgift_bg, null);
        totalTextInBg = (TextView) headerBgView.findViewById(R.id.tv_Total);
        headerView = View.inflate(this, R.layout.ngr_settings_item_mindgift_head, null);
        numText = (TextView) headerView.findViewById(R.id.tv_Num);
        hintText = (TextView) findViewById(R.id.tv_Hint);
    }


    /**
     * All起来就是分页查询
     */
    private void loadMindGiftPages() {
        MindGiftService_findMyMindGiftPagesByDoctorIdRequest mindGiftRequest = new MindGiftService_findMyMindGiftPagesByDoctorIdRequest();
        mindGiftRequest.doctorId = Integer.parseInt(AppSession.doctorId);
        mindGiftRequest.index = pageIndex;
        mindGiftRequest.limit = 10;
        JsonHttpUtil.postRequest(mindGiftRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {

                // On success, the page hides the empty-state total and hint, since there are gifts
                // to list.
                refreshHandler.resetHeader();
                hasMore = true;
                MindGiftService_findMyMindGiftPagesByDoctorIdResponse response = (MindGiftService_findMyMindGiftPagesByDoctorIdResponse) serializable;
                refreshHandler.getHintViewFrame().setUp();
                totalLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                // A page shorter than the limit of 10 means no more gifts remain, so load more is
                // disabled. E.g. 7 results stop paging, while exactly 10 leave it on, and the next
                // request may return an empty page.
                if (response.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // The response is itself a list of MindGift, appended after the pages already
                // held.
                selectedPatients.addAll(response);
                refreshAdapter();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Blocks the pageIndex step on the next load-more so the failed page is retried.
                hasMore = false;

            }
        });
    }


    /**
     * 请求医生收到的礼物汇总和礼物列表
     */
    private void loadMindGiftSummary() {
        MindGiftService_findMyMindGiftByDoctorIdRequest mindGiftRequest = new MindGiftService_findMyMindGiftByDoctorIdRequest();
        mindGiftRequest.doctorId = Integer.parseInt(AppSession.doctorId);
        JsonHttpUtil.postRequest(mindGiftRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                refreshHandler.refresh();
                hasMore = true;
                MindGiftService_findMyMindGiftByDoctorIdResponse response = (MindGiftService_findMyMindGiftByDoctorIdResponse) serializable;
                // The empty layout is used only when the first page has no gifts; onRefresh always
                // resets pageIndex to 0 before this request.
                if (response.mindList.size() == 0 && pageIndex == 0) {
                    SpannableStringBuilder ss = new SpannableStringBuilder("收到礼物金额 " + response.mindAccount + " 积分");
                    // The prefix is 7 characters, six plus a space, so the first span covers it,
                    // and the second covers the 3-character suffix after the number. E.g.
                    // mindAccount 150 gives a 13-character text with spans [0,7) and [10,13),
                    // leaving the number at its default size.
                    ss.setSpan(new AbsoluteSizeSpan(38), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(38), (response.mindAccount + "").length() + 7, (response.mindAccount + "").length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    totalText.setText(ss);
                    totalLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    // In the empty state the list can no longer be pulled to reload.
                    refreshHandler.setRefreshEnabled(false);
                } else {
                    refreshHandler.getHintViewFrame().setUp();
                    totalLayout.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    showSummary(response);
                }
                // The same rule as for later pages: fewer than 10 gifts in the first page means
                // there is nothing more to load.
                if (response.mindList.size() < 10) {
                    refreshHandler.setLoadMoreEnabled(false);
                }

                // onRefresh normally creates selectedPatients first; if it is still null, the
                // response list itself becomes the backing list.
                if (selectedPatients != null) {
                    selectedPatients.addAll(response.mindList);
                } else {
                    selectedPatients = response.mindList;
                }
                refreshAdapter();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A failed summary leaves hasMore false, so a later load-more would not advance
                // pageIndex.
                hasMore = false;
                SpannableStringBuilder ss = new SpannableStringBuilder("收到礼物金额 " + 0 + " 纳米");
                ss.setSpan(new AbsoluteSizeSpan(38), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // With a zero amount the number takes 1 character, so the spans are [0,7) and
                // [8,11).
                ss.setSpan(new AbsoluteSizeSpan(38), ("" + 0).length() + 7, ("" + 0).length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalText.setText(ss);
                totalLayout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                refreshHandler.setRefreshEnabled(false);

            }
        });
    }

    private void showSummary(MindGiftService_findMyMindGiftByDoctorIdResponse response) {
        // Fewer than two header views means the headers are not yet attached. The first call adds
        // both, and later refreshes only rewrite their texts, so the headers are never added
        // twice.
        if (listView.getHeaderViewsCount() < 2) {//初次加载
            numText.setText("您总共收到" + response.mindNum + "个礼物");
            Spannable ss = new SpannableString("收到礼物金额 " + response.mindAccount + " 纳米");
            ss.setSpan(new AbsoluteSizeSpan(38), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Same span layout as in loadMindGiftSummary: the 7-character prefix and the
            // 3-character suffix after the number.
            ss.setSpan(new AbsoluteSizeSpan(38), ("" + response.mindAccount).length() + 7, ("" + response.mindAccount).length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalTextInBg.setText(ss);
            listView.addHeaderView(headerBgView);
            listView.addHeaderView(headerView);
        } else {
            numText.setText("您总共收到" + response.mindNum + "个礼物");
            Spannable ss = new SpannableStringBuilder("收到礼物金额 " + response.mindAccount + " 纳米");
            ss.setSpan(new AbsoluteSizeSpan(38), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(38), ("" + response.mindAccount).length() + 7, ("" + response.mindAccount).length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalTextInBg.setText(ss);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MindGiftAdapter(selectedPatients, MyMindGiftListActivity.this);
            listView.setAdapter(adapter);
        }
        // The click listener is set again on every refresh. It reads selectedPatients when
        // clicked, so it sees the current list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the two header views and do nothing. A gift row at
                // position p maps to selectedPatients index p - 2; e.g. position 2 is the first
                // gift.
                if (position == 0 || position == 1) {
                } else {
                    // Opens the gift dialog route for that gift's id with type 0, then hides the
                    // row's iv_Read image at once without reloading the list.
                    ARouter.getInstance().build("/main/mindgiftdialog")
                            .withInt("busid", selectedPatients.get(position - 2).mindGiftId)
                            .withInt("type", 0)
                            .navigation(MyMindGiftListActivity.this);
                    ((ImageView) view.findViewById(R.id.iv_Read)).setVisibility(View.GONE);
                }
            }
        });
    }
}
