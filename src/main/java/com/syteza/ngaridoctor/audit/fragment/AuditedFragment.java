/*
 * Shows a paged, pull-to-refresh pinned list of transfer review rows for the logged-in doctor, and
 * opens a detail screen when a row is tapped. resetAndLoad and switchTab clear the list, set the
 * offset to zero and bump loadGeneration before asking for the first page. Load-more steps the
 * offset by 10 and appends the next page to the same auditLists. Each response handler compares
 * the generation it captured so that late replies are dropped, then appends rows, switches between
 * the empty and content states, and turns load-more off when a page is short. An
 * InformRefreshEvent arriving while the fragment is attached sends it back to tab 0.
 */
package com.syteza.ngaridoctor.audit.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.audit.AuditActivity;
import com.syteza.ngaridoctor.audit.AuditDetailActivity;
import com.syteza.ngaridoctor.audit.adapter.AuditListAdapter;
import com.syteza.ngaridoctor.audit.http.TransferReviewApi;
import com.syteza.ngaridoctor.audit.http.response.AuditList;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.TransferPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AuditedFragment extends SysFragment {
    /**
     * Built lazily by refreshAdapter around auditLists; setting it to null makes the next response
     * build a new adapter over the new list.
     */
    PinnedListAdapter<AuditList> adapter;
    private PinnedSectionListView listView;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    private int pageIndex = 0;
    /**
     * Start index of the last page requested, moving in steps of 10. It goes back to 0 on a reset
     * or tab switch and steps back by 10 when a load-more fails.
     */
    private int offset = 0;
    /**
     * Grows on each reset or tab switch, so responses to requests sent before it are dropped.
     */
    private int loadGeneration = 0;
    /**
     * Tab last chosen. Tabs 1 to 3 are stored plus one, so switchTab(1) leaves 2 here.
     */
    private int tabType = 0;
    private boolean hasTeams = false;
    /**
     * Chooses the loader that resetAndLoad and load-more call: true after tab 0, false after tabs
     * 1 to 3.
     */
    private boolean loadByDoctor = true;
    private boolean loading = true;
    public HintViewFramelayout hintView;
    /**
     * Rows backing the adapter; null after a reset until the response for offset 0 creates it.
     */
    private ArrayList<AuditList> auditLists;
    private AuditActivity auditActivity;
    /**
     * Empty string when the host activity has no patient.
     */
    private String mpiId;
    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {
        }
    };


    @Override
    protected void init(Object params) {
        layoutId = R.layout.ngr_appoint_fragment_auditlist;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_auditlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its list and paging fields, when the activity is recreated for
        // a configuration change.
        setRetainInstance(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AuditActivity, or this cast throws.
        auditActivity = (AuditActivity) getActivity();
        mpiId = auditActivity.getPatient() == null ? "" : auditActivity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so onEventMainThread only receives events while
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        // Stays visible until the first response or error hides it.
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });
        // Auto refresh is off because resetAndLoad at the end of this method starts the first load
        // itself.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception raised while reading the tapped row is printed, and the tap is
                // ignored.
                try {
                    if (auditLists == null || auditLists.size() == 0) {
                        return;
                    }
                    // The click position is used directly as an index into auditLists.
                    TransferPatient patient = auditLists.get(position);
                    if (patient.transfer == null) {
                        return;
                    }
                    hasTeams = auditLists.get(position).transfer.getTeams();
                    // A transfer with a non-empty request MPI always opens with detail type 1.
                    if (!StringUtils.isEmpty(patient.transfer.getRequestMpi())) {
                        AuditDetailActivity.start(getActivity(), auditLists.get(position).transfer.getTransferId(),
                            false, auditLists.get(position).transfer.getRequestMpi(),
                            patient, 2, hasTeams,1);
                        return;
                    }
                    Integer transferResult = auditLists.get(position).transfer.getTransferResult();
                    Integer transferResultType = auditLists.get(position).transfer.getTransferResultType();
                    // Detail type is 2 only when transferResult is 1 and transferResultType is 2.
                    // Any other mix, such as result 1 with type 3, or a null, gives 1.
                    int detailType = transferResult != null
                        && transferResult == 1
                        && transferResultType != null
                        && transferResultType == 2 ? transferResultType : 1;
                    AuditDetailActivity.start(getActivity(), auditLists.get(position).transfer.getTransferId(),
                        false, auditLists.get(position).transfer.getRequestMpi(),
                        patient, 2, hasTeams,detailType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {


            @Override
            public void onLoadMore() {
                // The offset moves before the request. After the first page, 0 becomes 10 and rows
                // 10 to 19 are requested; onError hands the step back.
                offset = offset + 10;
                if (loadByDoctor) {
                    loadAuditList(tabType, offset);
                } else {
                    loadTransfersByDoctor();
                }
            }
        });
        resetAndLoad();
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        refreshHandler.getHintViewFrame().hideLoading();
        refreshData();
    }

    //获取转诊列表
    private synchronized void loadAuditList(int tab, final int pageOffset) {
        // The tab argument is not part of the request, which depends only on the doctor id and
        // pageOffset.
        loading = true;
        // Captured now, so that a reset or tab switch made before the reply arrives can be
        // detected.
        final int generation = loadGeneration;
        // Asks for 10 rows from pageOffset with order 1. The DESTROY binding ends the subscription
        // when the fragment is destroyed.
        ApiClient.getInstance().create(TransferReviewApi.class)
            .queryMCOTransfersByDoctorId(AppSession.doctor.doctorId, pageOffset, 10, 1)
            .compose(RxSchedulers.applySchedulers(this.<ArrayList<AuditList>>bindUntilEvent(FragmentEvent.DESTROY)))
            .subscribe(new RxObserver() {
                @Override
                public void onNext(@NonNull Object result) {
                    handleResult((ArrayList) result);
                }

                public void handleResult(@NonNull ArrayList<AuditList> list) {
                    // Example: a page at offset 10 is in flight with generation 3, and the user
                    // switches tab, so loadGeneration becomes 4. The reply is then ignored.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // A null or empty reply becomes an empty list, so the size checks below still
                    // work.
                    if (!CollectionUtils.isNotEmpty(list)) {
                        list = new ArrayList<>();
                    }
                    loading = false;
                    hintView.hideLoading();
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    // Only the first page creates the list; later pages append to the existing
                    // one.
                    if (auditLists == null && pageOffset == 0) {
                        auditLists = new ArrayList<>();
                    }
                    auditLists.addAll(list);
                    if (auditLists.size() == 0) {
                        refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                    }
                    // A short page ends paging. With 7 rows, load-more turns off; with exactly 10
                    // it stays on, and a later empty page turns it off.
                    if (list.size() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    if (auditLists.size() > 0) {
                        refreshHandler.getHintViewFrame().hideAll();
                    }
                    refreshAdapter(auditLists);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // On error the rows already loaded stay as they are, and a failed load-more
                    // gives its offset back. The loading indicators are cleared.
                    if (generation == loadGeneration && pageOffset > 0 && offset == pageOffset) {
                        // Example: the request for offset 20 fails while offset is still 20, so it
                        // returns to 10 and the next load-more asks for 20 again.
                        offset = pageOffset - 10;
                    }
                    loading = false;
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    hintView.hideLoading();
                }
            });

    }

    private void refreshAdapter(List<AuditList> list) {
        int[] itemLayouts = new int[]{R.layout.ngr_appoint_item_pinner_title,
            R.layout.ngr_appoint_item_apply_and_referral,};
        // The existing adapter wraps the same auditLists instance, so notifying it is enough.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AuditListAdapter(auditLists, itemLayouts,
                getActivity(), 2);
            listView.setAdapter(adapter);
        }
    }

    public void switchTab(int tabType) {
        refreshHandler.resetHeader();
        this.tabType = tabType;
        this.offset = 0;
        // Invalidates any request still in flight, so its reply cannot mix into the new tab's
        // list.
        loadGeneration++;
        // A value outside 0 to 3 matches no case: the offset and generation are reset, but the
        // list is kept and nothing is loaded.
        switch (this.tabType) {
            case 0:
                auditLists = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                loadByDoctor = true;
                loadAuditList(this.tabType, this.offset);
                break;
            case 1:
                this.tabType += 1;
                auditLists = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                loadByDoctor = false;
                loadTransfersByDoctor();
                break;
            case 2:
                this.tabType += 1;
                auditLists = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                loadByDoctor = false;
                loadTransfersByDoctor();
                break;
            case 3:
                this.tabType += 1;
                auditLists = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                loadByDoctor = false;
                loadTransfersByDoctor();
                break;

        }

    }

    /**
     * Reads the offset field at call time instead of taking a parameter. The value read then
     * decides whether a fresh list is created.
     */
    private void loadTransfersByDoctor() {
        loading = true;
        // Snapshot of the field, so the handlers below compare against the offset actually
        // requested. They otherwise follow the same steps as loadAuditList.
        final int pageOffset = offset;
        final int generation = loadGeneration;
        ApiClient.getInstance().create(TransferReviewApi.class)
            .queryMCOTransfersByDoctorId(AppSession.doctor.doctorId, pageOffset, 10, 1)
            .compose(RxSchedulers.applySchedulers(this.<ArrayList<AuditList>>bindUntilEvent(FragmentEvent.DESTROY)))
            .subscribe(new RxObserver() {
                @Override
                public void onNext(@NonNull Object result) {
                    handleResult((ArrayList) result);
                }

                public void handleResult(@NonNull ArrayList<AuditList> list) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    if (!CollectionUtils.isNotEmpty(list)) {
                        list = new ArrayList<AuditList>();
                    }
                    loading = false;
                    hintView.hideLoading();
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    if (auditLists == null && pageOffset == 0) {
                        auditLists = new ArrayList<>();
                    }
                    auditLists.addAll(list);
                    if (auditLists.size() == 0) {
                        refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                    }
                    if (list.size() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    if (auditLists.size() > 0) {
                        refreshHandler.getHintViewFrame().hideAll();
                    }
                    refreshAdapter(auditLists);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    if (generation == loadGeneration && pageOffset > 0 && offset == pageOffset) {
                        offset = pageOffset - 10;
                    }
                    loading = false;
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    hintView.hideLoading();
                }
            });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops event delivery once the fragment leaves its activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        // Every refresh event reloads tab 0 from its first page.
        switchTab(0);

    }

    private void resetAndLoad() {
        adapter = null;
        offset = 0;
        // Bumped before the load so that the new request captures the new generation.
        loadGeneration++;
        auditLists = null;
        refreshHandler.setLoadMoreEnabled(true);
        if (loadByDoctor) {
            // The doctor loader always runs as tab 0.
            tabType = 0;
            loadAuditList(tabType, offset);
        } else {
            loadTransfersByDoctor();
        }
    }

    public void refreshData() {
    }
}
