/*
 * Loads a doctor's examination requests page by page from the server and shows them in a
 * pinned-section list with pull-to-refresh and load-more. loadData sends the current offset and
 * filter, advances start by 10, and on success either replaces or extends the shared items list
 * through updateList; a failure rolls start back. Pull-to-refresh, a RefreshEvent and setFlag all
 * reset start to 0 before loading, so the next reply replaces the list. The adapter is built on
 * the first reply and reused afterwards.
 */
package com.syteza.ngaridoctor.examine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.ExaminationItem;
import com.syteza.ngaridoctor.http.request.ExaminatiionListRequest;
import com.syteza.ngaridoctor.http.response.ExaminationList;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of examination requests for the completed tab. start is the request offset, moved in
 * steps of 10, and filterFlag is sent with each request.
 */
public class CompletedFragment extends SysFragment {
    RefreshHandler refreshHandler;
    PinnedSectionListView listView;
    PinnedListAdapter<ExaminationItem> adapter;
    List<ExaminationItem> items;
    private int filterFlag;
    private int start;
    private Patient patient;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so RefreshEvent posts reach this fragment
        // only while it is attached.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * A RefreshEvent reloads from offset 0, so its reply arrives with start at 10 and replaces the
     * list instead of appending.
     */
    public void onEventMainThread(RefreshEvent event) {
        start = 0;
        loadData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses start 0 and the default filterFlag 0, so its reply replaces the
        // list.
        loadData();
        patient = (Patient) getActivity().getIntent().getSerializableExtra("patient");
    }

    public boolean isCompletedTab() {
        // Compares simple class names, so this is true only for an instance of exactly this class;
        // a subclass has a different simple name and gets false.
        return this.getClass().getSimpleName().equals(CompletedFragment.class.getSimpleName());
    }

    public void loadData() {
        ExaminatiionListRequest examinatiionListRequest = new ExaminatiionListRequest();
        examinatiionListRequest.doctorId = AppSession.doctorId;
        examinatiionListRequest.flag = filterFlag;
        examinatiionListRequest.start = start;
        JsonHttpUtil.postRequest(examinatiionListRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                ExaminationList examinationList = (ExaminationList) data;
                // An empty page turns load-more off, while any non-empty page turns it on, even a
                // short one. After a last page of 5 items, one more request returns empty before
                // load-more stops.
                if (!CollectionUtils.isNotEmpty(examinationList)) {
                    refreshHandler.setLoadMoreEnabled(false);
                } else {
                    refreshHandler.setLoadMoreEnabled(true);
                }
                // start has already been advanced past the first page here
                if (start == 10) {
                    updateList(false, examinationList);
                } else {
                    updateList(true, examinationList);
                }
                refreshHandler.refresh();
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Undoes the += 10 from loadData so the same offset is asked for again on the next
                // load; items is left unchanged.
                start -= 10;
                refreshHandler.refresh();
                refreshHandler.resetHeader();
            }
        });
        // The offset is advanced once the request has been posted. The callbacks above rely on
        // this step, both for the start == 10 test and for the rollback on failure.
        start += 10;
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public View getLayout() {
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.PinnedSectionListView);
        // Auto refresh is off; the first load comes from onActivityCreated, and load-more stays
        // off until a non-empty page arrives.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets to offset 0 so the reply replaces the list rather than extending
                // it.
                start = 0;
                loadData();
            }
        });
        listView = refreshHandler.getPinnedSectionListView();
        return refreshHandler.getPtrFrame();
    }


    public void showMask() {
        // An alpha of 0x40 out of 0xFF gives a translucent black overlay. ExaminationActivity
        // shows it while a filter popup is open and removes it through hideMask when the popup is
        // dismissed.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(Color.argb(0x40, 0, 0, 0)));
    }

    public void hideMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    public ClickListener selectHospitalListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            SelectHospistalExaminationActivity.start(getActivity(), null, null);
        }
    };

    public void setFlag(int flag) {
        filterFlag = flag;
        start = 0;
        // On the completed tab a non-zero popup index is shifted by 2 before it is sent: index 1
        // becomes flag 3, index 2 becomes 4, and 0 stays 0.
        if (filterFlag > 0 && isCompletedTab()) {
            filterFlag = filterFlag + 2;
        }
        loadData();
    }

    /**
     * With init true, checkRequests is appended to items. With false, items is cleared first, so
     * only the new page shows. items is created lazily and is never set back to null here.
     */
    private void updateList(boolean init, List<ExaminationItem> checkRequests) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (init) {
            items.addAll(checkRequests);
        } else {
            items.clear();
            items.addAll(checkRequests);
        }

        // Both branches show the same empty text. Only with filterFlag 0 does its action open
        // hospital selection; a filtered empty list gets no click action.
        if (filterFlag == 0) {
            if (CollectionUtils.isNotEmpty(items)) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(0, null, "去预约", selectHospitalListener);
            }

        } else {
            if (CollectionUtils.isNotEmpty(items)) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(0, null, "去预约", null);
            }
        }

        // The adapter is built once from items on the first reply; later replies only change items
        // and notify it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        } else {
            int[] itemLayoutResIds;
            itemLayoutResIds = new int[]{R.layout.ngr_examine_item_pinner_title
                    , R.layout.ngr_examine_item_examination};

            adapter = new ExaminationItemAdapter(isCompletedTab(), items, itemLayoutResIds);
            adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<ExaminationItem>() {
                @Override
                public void onItemClick(View view, int pos, ExaminationItem item) {
                    int id = view.getId();
                    // Taps on the photo view do nothing. The row opens the detail screen by
                    // checkRequestId, and the report button opens the hospital's report page.
                    if (id != R.id.iv_photo) {
                        if (id == R.id.layout_item) {
                            Intent intent = new Intent(getActivity(), ExaminationDetailActivity.class);
                            intent.putExtra("checkRequestId", item.checkRequest.getCheckRequestId());
                            startActivity(intent);
                        } else if (id == R.id.tv_checkReport) {
                            // The organ document id is appended to Config.proxyUrl. When the id is
                            // empty, a toast says the hospital has no report service and no page
                            // opens.
                            String hospitalId = item.checkRequest.getOrganDocID();
                            if (StringUtils.isEmpty(hospitalId)) {
                                ToastHelper.showShort("该医院暂未开通报告服务");
                            } else {
                                WebViewActivity.start(getActivity(), Config.proxyUrl + hospitalId, getString(R.string.ngr_examine_electric_report));
                            }
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        }
    }
}
