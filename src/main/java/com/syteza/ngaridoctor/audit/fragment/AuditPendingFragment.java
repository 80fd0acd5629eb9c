/*
 * Shows the signed-in doctor's audit transfers in a pull-to-refresh pinned list and loads them ten
 * at a time. A refresh, a tab switch and an InformRefreshEvent each clear auditList and the
 * adapter, set pageOffset to 0 and increment loadGeneration before fetching the first page;
 * load-more adds 10 to pageOffset and fetches the next page. Each request captures its offset and
 * generation, and its response is applied only if both still match the fields. An applied response
 * is appended to auditList, and showAuditList then builds the adapter once per list or notifies
 * it. A failed load-more rolls pageOffset back so that the same page is asked for again.
 */
package com.syteza.ngaridoctor.audit.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.audit.AuditActivity;
import com.syteza.ngaridoctor.audit.AuditDetailActivity;
import com.syteza.ngaridoctor.audit.adapter.AuditListAdapter;
import com.syteza.ngaridoctor.audit.http.TransferReviewApi;
import com.syteza.ngaridoctor.audit.http.response.AuditList;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AuditPendingFragment extends SysFragment {
    /**
     * Null means no first page has arrived since the last reset; while it is null, clicks are
     * ignored and load-more is refused. The adapter wraps this exact instance.
     */
    private ArrayList<AuditList> auditList;
    private PinnedSectionListView listView;
    /**
     * Cleared with auditList on each reset, because the old adapter would still hold the dropped
     * list.
     */
    private PinnedListAdapter<AuditList> adapter;
    /**
     * Taken from the hosting activity's patient in onCreateView, or an empty string when there is
     * none.
     */
    private String mpiId;
    private AuditActivity auditActivity;
    private int count = 0;
    /**
     * Offset of the most recently requested page, moving in steps of 10.
     */
    private int pageOffset = 0;
    /**
     * Grows on each reset or tab switch, so responses to requests sent before it are dropped.
     */
    private int loadGeneration = 0;
    /**
     * Set by switchTab, which stores indexes 1 to 3 one higher; refresh resets it to 0 only in
     * paged mode.
     */
    private int tabIndex = 0;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Copied from the clicked transfer and passed on to the detail screen.
     */
    private boolean isTeams = false;
    private boolean stopped = false;
    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int statusCode, String error) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its list and paging fields, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    protected void init(Object bundle) {
        layoutId = R.layout.ngr_appoint_fragment_auditlist;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be an AuditActivity, or this cast throws.
        auditActivity = (AuditActivity) getActivity();
        mpiId = auditActivity.getPatient() == null ? "" : auditActivity.getPatient().getMpiId();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        // The loading hint stays until the first response or error hides it.
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the adapter makes showAuditList build a new one for the fresh list.
                // Incrementing the generation makes responses to requests already in flight
                // discard themselves.
                adapter = null;
                auditList = null;
                pageOffset = 0;
                loadGeneration++;
                refreshHandler.setLoadMoreEnabled(true);
                // The paged path always restarts from tab 0; the other path reads pageOffset
                // itself.
                if (paged) {
                    tabIndex = 0;
                    fetchAuditList(tabIndex, pageOffset);
                } else {
                    fetchAuditPage();
                }
            }
        });
        refreshHandler.setAutoRefresh(true);
        //上下全部拉动刷新
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //未加载完，不处理点击
                    if (auditList == null || auditList.size() == 0) {
                        return;
                    }
                    // The click position is used directly as the list index, so row 0 is item 0.
                    AuditList audit = auditList.get(position);
                    if (audit.transfer == null) {
                        return;
                    }
                    isTeams = audit.transfer.getTeams();
                    // A transfer with a requesting MPI id opens the detail screen with that id and
                    // mode 1.
                    if (!StringUtils.isEmpty(audit.transfer.getRequestMpi())) {

                        AuditDetailActivity.start(getActivity(), auditList.get(position).transfer.getTransferId(), false, auditList.get(position).transfer.getRequestMpi(), audit, 2, isTeams, 1);

                    } else {
                        Integer result = auditList.get(position).transfer.getTransferResult();
                        Integer resultType = auditList.get(position).transfer.getTransferResultType();
                        int mode = 1;
                        // For example, a result of 1 with a result type of 2 gives mode 2; a
                        // result type of 1, or any null value, keeps mode 1.
                        if (result != null && result == 1 && resultType != null && resultType == 2) {
                            mode = resultType;
                        }
                        AuditDetailActivity.start(getActivity(), auditList.get(position).transfer.getTransferId(), false, auditList.get(position).transfer.getRequestMpi(), audit, 2, isTeams, mode);
                    }


                } catch (Exception e) {
                    // Any exception while handling the click is printed and swallowed, so a bad
                    // entry does not crash the list.
                    e.printStackTrace();
                }
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Rows that a refresh or tab switch has dropped stay shown until its first page
                // arrives; they load no further page, which would have no list to join.
                if (auditList == null) {
                    refreshHandler.resetHeader();
                    return;
                }
                // For example, an offset of 10 becomes 20, and the request asks for the page at
                // offset 20.
                pageOffset += 10;
                if (paged) {
                    fetchAuditList(tabIndex, pageOffset);
                } else {
                    fetchAuditPage();
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    public HintViewFramelayout hintView;

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_auditlist;
    }

    /**
     * Chooses fetchAuditList or fetchAuditPage for refresh and load-more; switchTab sets it to
     * true only for tab 0.
     */
    private boolean paged = true;
    /**
     * Set to true when a request is sent, and back to false when its response or error is handled.
     */
    private boolean loading = true;

    private void fetchAuditList(final int tab, final int offset) {
        loading = true;
        // The caller supplies the offset; the generation is captured here so that a reset made
        // before the response arrives is detected.
        final int generation = loadGeneration;

        ApiClient.getInstance().create(TransferReviewApi.class)
                .queryMCOTransfersByDoctorId(AppSession.doctor.doctorId.intValue(), offset, 10, 0)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Object>() {

                    @Override
                    public void onNext(@NonNull Object bodyMapApiResponse) {
                        // The response must be an ArrayList of AuditList, or this cast throws
                        // inside onNext.
                        handleAuditList((ArrayList<AuditList>) bodyMapApiResponse);
                    }

                    public void handleAuditList(@NonNull ArrayList<AuditList> bodyMapApiResponse) {
                        // For example, a first page sent at generation 1 is ignored if a refresh
                        // has raised the generation to 2. A late page 0 is also ignored once
                        // load-more has moved the offset to 10.
                        if (offset != pageOffset || generation != loadGeneration) {
                            return;
                        }
                        // A null or empty body becomes an empty list, so the steps below handle
                        // every response the same way.
                        if (!CollectionUtils.isNotEmpty(bodyMapApiResponse)) {
                            bodyMapApiResponse = new ArrayList<AuditList>();
                        }

                        loading = false;
                        hintView.hideLoading();
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // A later page needs the list to exist already. That holds because
                        // load-more advances the offset only while the list is non-null, and a
                        // matching generation means no reset cleared it.
                        if (auditList == null && offset == 0) {
                            auditList = new ArrayList<>();
                        }
                        auditList.addAll(bodyMapApiResponse);
                        if (auditList.size() == 0) {
                            refreshHandler.getHintViewFrame().showEmpty(null);
                        }
                        // For example, a page of 7 items turns load-more off until a refresh or
                        // tab switch turns it on again.
                        if (bodyMapApiResponse.size() < 10) {
                            //不足一页，禁止加载更多
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        if (auditList.size() > 0) {
                            refreshHandler.getHintViewFrame().hideAll();
                        }

                        showAuditList(auditList);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the list and hint view stay as they were; only the loading
                        // state, the refresh header and the page offset are reset.
                        if (offset > 0 && offset == pageOffset) {
                            pageOffset = offset - 10;
                        }
                        loading = false;
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();

                    }


                });


    }

    private void showAuditList(List<AuditList> listItems) {

        // The layout ids are passed in this order to the pinned adapter: the title layout first,
        // then the row layout.
        int[] viewResId = {R.layout.ngr_appoint_item_pinner_title, R.layout.ngr_appoint_item_apply_and_referral};

        // An existing adapter already wraps the same list instance, so a notify is enough; after a
        // reset the adapter is null and a new one is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {

            // This screen always uses mode 1, the target-side view.
            adapter = new AuditListAdapter(auditList, viewResId, getActivity(), 1);
            listView.setAdapter(adapter);
        }
    }

    public void switchTab(int index) {
        // Resetting the offset and raising the generation here makes responses from the previous
        // tab discard themselves.
        this.refreshHandler.resetHeader();
        this.tabIndex = index;
        pageOffset = 0;
        loadGeneration++;
        Log.e("TAG", "--->>" + tabIndex + "   index" + pageOffset);
        switch (tabIndex) {
            case 0:
                auditList = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                paged = true;
                fetchAuditList(tabIndex, pageOffset);
                break;
            case 1:
                // Tabs 1 to 3 store tabIndex one above the given index and turn paging off, so
                // refresh and load-more go through fetchAuditPage.
                tabIndex++;

                auditList = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                paged = false;
                fetchAuditPage();
                break;
            case 2:
                tabIndex++;

                auditList = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                paged = false;
                fetchAuditPage();
                break;
            case 3:
                tabIndex++;
                auditList = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                paged = false;
                fetchAuditPage();
                break;
            // Any other index only resets the header, offset and generation; the list stays and no
            // request is sent.
            default:
                break;
        }

    }

    /**
     * 分页加载审核列表
     */
    private void fetchAuditPage() {

        // Unlike fetchAuditList, this path takes its offset from the field instead of a parameter.
        loading = true;
        // This path captures pageOffset when the request is sent and compares it when the response
        // arrives.
        final int offset = pageOffset;
        final int generation = loadGeneration;
        ApiClient.getInstance().create(TransferReviewApi.class)
                .queryMCOTransfersByDoctorId(AppSession.doctor.doctorId.intValue(), offset, 10, 0)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Object>() {

                    @Override
                    public void onNext(@NonNull Object bodyMapApiResponse) {
                        // The response must be an ArrayList of AuditList, or this cast throws
                        // inside onNext.
                        handleAuditList((ArrayList<AuditList>) bodyMapApiResponse);
                    }

                    public void handleAuditList(@NonNull ArrayList<AuditList> bodyMapApiResponse) {
                        // The response is dropped if the page offset has moved or a reset has
                        // happened since the request was sent.
                        if (offset != pageOffset || generation != loadGeneration) {
                            return;
                        }
                        if (!CollectionUtils.isNotEmpty(bodyMapApiResponse)) {
                            bodyMapApiResponse = new ArrayList<AuditList>();
                        }

                        loading = false;
                        hintView.hideLoading();
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // The list is created only for the first page; later pages append to the
                        // list that is already there.
                        if (auditList == null && offset == 0) {
                            auditList = new ArrayList<>();
                        }
                        auditList.addAll(bodyMapApiResponse);
                        if (auditList.size() == 0) {
                            refreshHandler.getHintViewFrame().showEmpty(null);
                        }
                        // A short page turns load-more off until the next reset turns it on again.
                        if (bodyMapApiResponse.size() < 10) {
                            //不足一页，禁止加载更多
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        if (auditList.size() > 0) {
                            refreshHandler.getHintViewFrame().hideAll();
                        }

                        showAuditList(auditList);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Same rollback as the paged path: only a failed load-more whose offset is
                        // still current moves pageOffset back by 10.
                        if (offset > 0 && offset == pageOffset) {
                            pageOffset = offset - 10;
                        }
                        loading = false;
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                    }


                });


    }

    /*
     *消息刷新
     */
    public void onEventMainThread(InformRefreshEvent event) {
        // On the main thread, any refresh event switches to tab 0 and reloads the first page with
        // paging on.
        switchTab(0);
    }
}
