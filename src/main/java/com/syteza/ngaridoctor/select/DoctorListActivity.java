/*
 * Shows a paged list of doctors: either the doctors the current user follows, or the results of a
 * search request that arrives as a sticky SearchDoctorEvent. onCreate builds a load-more
 * RecyclerView frame, reads the business type from the intent, registers for events, then branches
 * on the list type from the intent. Both loaders share the start offset, which moves forward 10
 * per request and moves back 10 on failure. Every result goes through showDoctors, which builds
 * the adapter on its first call and afterwards replaces or appends. Tapping a row passes the
 * doctor to a DoctorListener, and tapping the photo opens that doctor's profile.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindRelationDoctorListStart;
import com.syteza.ngaridoctor.http.request.FindRelationDoctorListStartBus;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表页，用于关注医生列表和搜索医生的结果页
 */
@Route(path = "/select/doctorlist")
public class DoctorListActivity extends SysFragmentActivity {

    /**
     * Opens the followed-doctors list; dataInteger is read back as bussType in onCreate.
     */
    public static void startRelationList(Context context, int dataInteger) {
        Intent intent = new Intent(context, DoctorListActivity.class);
        intent.putExtra("KEY_DATA_INTEGER", dataInteger);
        intent.putExtra(KEY_LIST_TYPE, ListType.RelationDoctors.name());
        context.startActivity(intent);
    }

    /**
     * Opens the search list; the search request itself is not in the intent and must arrive
     * through a sticky SearchDoctorEvent before any page can load.
     */
    public static void startSearchList(Context context, int dataInteger) {
        Intent intent = new Intent(context, DoctorListActivity.class);
        intent.putExtra(KEY_LIST_TYPE, ListType.SearchDoctors.name());
        intent.putExtra("KEY_DATA_INTEGER", dataInteger);
        intent.putExtra("KEY_DATA_BOOLEN", true);
        context.startActivity(intent);
    }

    public enum ListType {
        SearchDoctors, RelationDoctors
    }

    /**
     * Overwritten from the intent extra in setupByListType.
     */
    ListType listType = ListType.SearchDoctors;
    private static final String KEY_LIST_TYPE = "ListType";
    private RecyclerView recyclerView;
    private SearchDoctorRequest searchRequest;

    /**
     * Offset of the next page; it is already advanced by 10 when a callback runs, so start > 10
     * there means the finished request was not the first page, e.g. first request 0 → 10
     * (replace), second 10 → 20 (append).
     */
    private int start;

    private ArrayList<Doctor> doctorList;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    // 业务类型，由启动参数传入
    private int bussType;
    private int selectedIndex = -1;

    /**
     * Sent with each search request; 0 until a first response with mark 1 switches it to 1.
     */
    private int mask;

    /**
     * Makes the mask switch in searchDoctors happen at most once per activity.
     */
    boolean teamCountFetched;

    RefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        setContentViewWithHintActionBar(refreshHandler.getPtrFrame());
        // Pull-to-refresh is turned off; the list only grows through load-more paging.
        refreshHandler.setAutoRefresh(false);
        recyclerView = refreshHandler.getRecyclerView();
        refreshHandler.setRefreshEnabled(false);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Falls back to 4 when the launcher put no business type.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Sticky registration delivers a SearchDoctorEvent posted before this activity existed,
        // which is how the search list gets its request.
        EventBus.getDefault().registerSticky(this);
        setupByListType();

    }

    private void initSearchList() {
        // Load-more calls searchDoctors, which needs searchRequest already set by the event.
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                searchDoctors();
            }
        });
        String title = getResources().getString(R.string.ngr_select_appoint_select_docter);
        mHintView.getActionBar().setTitle(title);
    }

    private void initRelationList() {
        mHintView.getActionBar().setTitle("我关注的医生");
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadRelationDoctors();
            }
        });
        // The followed list fetches its first page right away, while the search list waits for the
        // event.
        loadRelationDoctors();
        refreshHandler.setLoadMoreEnabled(true);
    }

    private void setupByListType() {
        // valueOf throws if the extra is missing or not an enum name; both start helpers store
        // name().
        listType = ListType.valueOf(getIntent().getStringExtra(KEY_LIST_TYPE));
        switch (listType) {
            case RelationDoctors:
                initRelationList();
                break;
            case SearchDoctors:
                initSearchList();
                break;
        }
    }

    public void onEventMainThread(SearchDoctorEvent event) {
        searchRequest = event.mRequest;
        // Removing the sticky event keeps it from being delivered again to a later registration.
        EventBus.getDefault().removeStickyEvent(SearchDoctorEvent.class);
        searchDoctors();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        if (ListType.RelationDoctors == listType) {
            // Resetting to 0 makes the reload request page one, and the response then replaces the
            // list instead of appending.
            start = 0;
            loadRelationDoctors();
        }
    }

    private void searchDoctors() {
        // Offset and mask are written onto the shared request object before each post.
        searchRequest.start = start;
        searchRequest.mask = mask;
        JsonHttpUtil.postRequest(searchRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                SearchDoctorResponse searchDoctorResponse = (SearchDoctorResponse) response;
                showDoctors(searchDoctorResponse.docList, start > 10);
                // 首次返回 mark 为 1 时，切换 mask 并从团队数量处继续分页
                if (!teamCountFetched && searchDoctorResponse.mark == 1 && mask == 0) {
                    teamCountFetched = true;
                    mask = 1;
                    // The switch overwrites the offset just advanced by 10, so with teamCount 23
                    // the next request sends start 23 with mask 1, and its response is appended
                    // because start is then 33.
                    start = searchDoctorResponse.teamCount;
                }
                // An empty page turns off load-more, which ends paging for the search.
                if (CollectionUtils.isNotEmpty(searchDoctorResponse.docList)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                // Undoes the advance so the next load-more asks for the same page again.
                start -= 10;
                refreshHandler.resetHeader();
            }
        });
        // Runs after the post is issued; the callbacks see this advanced value when they run after
        // postRequest returns.
        start += 10;
    }

    @Override
    protected void onDestroy() {
        // Stops events reaching this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadRelationDoctors() {
        // Local request that shadows the searchRequest field; it is built anew for each page.
        BaseRequest searchRequest;
        // Selectdoctor 在栈中时按业务类型查询
        if (ActivityStack.hasActivity(Selectdoctor.class)) {
            // This variant also sends the business type, so the followed list is filtered for it.
            FindRelationDoctorListStartBus doctorRequest = new FindRelationDoctorListStartBus();
            doctorRequest.doctorId = AppSession.doctorId;
            doctorRequest.start = start;
            doctorRequest.bussType = bussType;
            searchRequest = doctorRequest;
        } else {
            FindRelationDoctorListStart doctorRequest = new FindRelationDoctorListStart();
            doctorRequest.doctorId = AppSession.doctorId;
            doctorRequest.start = start;
            searchRequest = doctorRequest;
        }
        // Advanced before posting, so both callbacks read the next page's offset.
        start += 10;
        JsonHttpUtil.postRequest(searchRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                DoctorListResponse doctorListResponse = (DoctorListResponse) response;
                // The response is passed directly as the doctor list; this path never turns off
                // load-more.
                showDoctors(doctorListResponse, start > 10);
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                start -= 10;
                refreshHandler.resetHeader();
            }
        });
    }

    private void showDoctors(List<Doctor> result, boolean isLoadMore) {
        // A null page is treated as empty, so the empty-state view can still show.
        if (result == null) {
            result = new ArrayList<Doctor>();
        }
        if (doctorAdapter != null) {
            if (isLoadMore) {
                // Later pages are appended to what the adapter already holds.
                doctorAdapter.addDataList(result);
            } else {
                doctorAdapter.setDataList(result);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty state depends on all loaded rows, not only this page, so an empty last
            // page keeps earlier rows visible.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler
                        .getHintViewFrame()
                        .showEmpty(R.drawable.ngr_select_nodoctor,
                                getString(R.string.ngr_select_apppint_hint_nodoctor), null);
            }
            return;
        }
        // First call only: copies the page into a new list and builds the adapter, click handling
        // and layout manager once.
        doctorList = new ArrayList<Doctor>();
        doctorList.addAll(result);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler
                    .getHintViewFrame()
                    .showEmpty(R.drawable.ngr_select_nodoctor,
                            getString(R.string.ngr_select_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new DoctorAdapter(doctorList, true);
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {

            @Override
            public void onItemClick(View view, int position, Doctor item) {

                int id = view.getId();
                if (id == R.id.iv_photo) {// 头像
                    DoctorUtils.startDoctorInfo(DoctorListActivity.this, item.doctorId);

                } else if (id == R.id.list_item) {
                    // For business type 2, doctors whose isOpen is false are refused with a dialog
                    // and not dispatched.
                    if (bussType == 2 && !item.isOpen) {
                        ConfirmDialog.showMessage(getActivity(), getString(R.string.ngr_select_hint_dialog_doctor_notopen),
                                null);
                        return;
                    }
                    // The Doctor object itself is changed before dispatch, so the listener
                    // receives this business type and isClinic false.
                    item.bussType = bussType;
                    item.isClinic = false;
                    // The chosen doctor goes to whichever DoctorListener ModuleDispatcher returns
                    // from getLatest.
                    ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(item);
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

}
