/*
 * Shows a pinned-section list of transfer patients for the signed-in doctor, fetched ten rows at a
 * time through InhospTransferApi and filtered by the hosting activity's patient id. There are two
 * load paths. loadPatients fills the main list: unfinished items (type 0) come first, then
 * completed items (type 1), each under a header row. loadTabPage serves the other tabs (types 2 to
 * 4). refresh, switchTab and the pull-to-refresh and load-more listeners set tabType, offset,
 * patients and adapter before calling a loader, and each response is dropped unless its type and
 * offset still match those fields.
 */
package com.syteza.ngaridoctor.hospitalappointment.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointActivity;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointDetailActivity;
import com.syteza.ngaridoctor.hospitalappointment.adapter.TransferPatientAdapter;
import com.syteza.ngaridoctor.hospitalappointment.http.InhospTransferApi;
import com.syteza.ngaridoctor.hospitalappointment.http.response.MainListModel;
import com.syteza.ngaridoctor.resources.R;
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

/**
 * 转诊订单 Tab页——会诊申请列表
 */
public class HosAppointReceiveListFragment extends SysFragment {

    public HintViewFramelayout hintView;
    private PinnedSectionListView listView;
    /**
     * Backing list shared with the adapter; on the main list it also holds the header rows, so
     * click positions index it directly. It is null after switchTab until the first response
     * arrives.
     */
    private ArrayList<TransferPatient> patients;
    /**
     * Created on the first showPatients call and reused after that; set to null whenever the list
     * is restarted, so the next display builds a new adapter around the current patients list.
     */
    PinnedListAdapter<TransferPatient> adapter;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    private HosAppointActivity activity;
    // 病人ID：没有病人时为""
    private String mpiId;
    private ArrayList<TransferPatient> cachedPatients = new ArrayList<>();
    private ArrayList<TransferPatient> loadedPatients = new ArrayList<>();
    private int totalCount = 0;
    /**
     * Row offset of the page last requested, advancing in steps of 10; responses are compared
     * against it.
     */
    private int offset = 0;
    /**
     * 0 and 1 belong to the main list; 2 to 4 are the other tabs, because switchTab adds one to
     * tab indexes 1 to 3.
     */
    private int tabType = 0;//未完成，已完成
    /**
     * Teams flag of the last clicked item, passed on to the detail screen.
     */
    private boolean teams = false;
    /**
     * Selects which loader refresh and load-more call: loadPatients when true, loadTabPage when
     * false.
     */
    private boolean useMainList = true;
    /**
     * Cleared by onError so that the next load-more asks again for the same offset instead of
     * skipping a page.
     */
    private boolean canLoadMore = true;


    @Override
    protected void init(Object params) {
        layoutId = R.layout.ngr_appoint_fragment_hosappointlist;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_hosappointlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the list state in these fields, across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (HosAppointActivity) getActivity();
        // With no patient on the activity, the query is sent with an empty patient id.
        mpiId = activity.getPatient() == null ? "" : activity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so onEventMainThread only receives events
        // while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler =new RefreshHandler(ptrFrame,RefreshHandler.ContentType.PinnedSectionListView);
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Auto refresh stays off because refresh() is called explicitly at the end of this method.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if (patients == null || patients.size() == 0) {
                        return;
                    }
                    // Header rows sit in the same list as data rows; rows without a transfer are
                    // ignored below.
                    TransferPatient patient = patients.get(position);
                    if (patient.transfer == null) {
                        return;
                    }
                    teams = patients.get(position).transfer.getTeams();
                    // When a requesting patient id is present, the detail screen always opens with
                    // view type 1.
                    if(!StringUtils.isEmpty(patient.transfer.getRequestMpi())){
                        HosAppointDetailActivity.launch(getActivity(), patients.get(position).transfer.getTransferId(), false, patients.get(position).transfer.getRequestMpi(), patient, 2, teams,1);
                    }else{
                        Integer transferResult=patients.get(position).transfer.getTransferResult();
                        Integer transferResultType=patients.get(position).transfer.getTransferResultType();
                        int viewType=1;
                        // View type becomes 2 only when result is 1 and result type is 2. For
                        // example, result 1 with type 2 gives 2; result 1 with type 3 gives 1; a
                        // null result gives 1.
                        if(transferResult!=null&&transferResult==1&&transferResultType!=null&&transferResultType==2){viewType=transferResultType;}
                        HosAppointDetailActivity.launch(getActivity(),patients.get(position).transfer.getTransferId(),false,patients.get(position).transfer.getRequestMpi(), patient, 2,teams,viewType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a failed request the offset is left unchanged, so this load-more repeats
                // the same page.
                if (canLoadMore) {
                    offset = offset + 10;
                }
                if (useMainList) {
                    loadPatients(tabType, offset);
                } else {
                    loadTabPage();
                }
            }
        });
        refresh();
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        refreshHandler.getHintViewFrame().hideLoading();
        onReady();
    }

    /**
     * 加载转诊申请病人列表
     *
     * @param n 0:第一页，（未完成）; 1:第二页（已完成）
     */
    private synchronized void loadPatients(int n, final int offset) {
        canLoadMore = true;
        ApiClient.getInstance().create(InhospTransferApi.class).queryInhospListWithMpiId(AppSession.doctor.doctorId, n, offset, 10, mpiId).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                handleResult((MainListModel) o);
            }

            // The header and loading indicator are reset before the staleness check, so the
            // spinner stops even for responses that are dropped.
            public void handleResult(@NonNull MainListModel model) {
                hintView.hideLoading();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A response for a list type or offset no longer shown is dropped.
                if (n != tabType || offset != HosAppointReceiveListFragment.this.offset) {
                    return;
                }
                ArrayList<TransferPatient> patArray = new ArrayList<TransferPatient>();
                // The list restarts only on the first unfinished page. The first completed page is
                // appended to it, which puts both sections into one list.
                if (patients == null || (offset == 0 && n == 0)) {
                    patients = new ArrayList<TransferPatient>();
                }
                try {
                    ArrayList<TransferPatient> mArray;
                    if (n == 1) {
                        mArray = model.completed;
                    } else {
                        mArray = model.unfinished;
                    }
                    if (mArray.size() > 0) {
                        refreshHandler.getHintViewFrame().hideAll();
                        // A section header row is inserted ahead of the first page of each list
                        // type.
                        if (n == 1 && offset == 0) {
                            TransferPatient patient = new TransferPatient();
                            patient.setTagtext(getString(R.string.ngr_appoint_consultation_yijieshu));
                            patients.add(patient);
                        }
                        if (n == 0 && offset == 0) {
                            TransferPatient patient = new TransferPatient();
                            patient.setTagtext(getString(R.string.ngr_appoint_consultation_weiwancheng));
                            patients.add(patient);
                        }
                        patients.addAll(mArray);
                        // A short completed page ends paging. A short unfinished page does not,
                        // because showPatients switches over to the completed list instead.
                        if (mArray.size() < 10 && n == 1) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        showPatients(mArray);
                    } else {
                        if (n == 1) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        // An empty unfinished page still goes to showPatients, which starts
                        // loading the completed list. The empty view appears only when the
                        // completed page is empty and nothing has been collected.
                        if (patients.size() > 0 || n != 1) {
                            showPatients(mArray);
                            return;
                        }
                        refreshHandler.getHintViewFrame().showEmpty(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull Throwable t) {
                canLoadMore = false;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hintView.hideLoading();
            }
        });

    }


    /**
     * Shows the rows already added to patients; pats is used only to check its size.
     */
    private void showPatients(List<TransferPatient> pats) {
        int[] itemTypes = new int[]{R.layout.ngr_appoint_item_pinner_title, R.layout.ngr_appoint_item_apply_and_referral};
        // 未完成列表不足一页时，接着加载已完成列表
        if (pats.size() < 10 && tabType == 0) {
            tabType = 1;
            offset = 0;
            loadPatients(tabType, offset);
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter wraps the patients list itself, which is why the list and adapter are
            // reset together.
            adapter = new TransferPatientAdapter(patients, itemTypes, getActivity(), 2);
            listView.setAdapter(adapter);
        }

    }


    public void showDimOverlay() {
        // Covers the list with translucent black (ARGB alpha 0x40) until hideDimOverlay clears it.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));
    }

    public void hideDimOverlay() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    /**
     * 切换tab, 刷新列表
     */
    public void switchTab(int tabIndex) {
        refreshHandler.resetHeader();
        this.tabType = tabIndex;
        this.offset = 0;
        switch (tabType) {
            case 0:
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useMainList = true;
                loadPatients(tabType, offset);
                break;
            case 1:
                tabType = tabType + 1;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useMainList = false;
                loadTabPage();
                break;
            case 2:
                tabType = tabType + 1;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useMainList = false;
                loadTabPage();
                break;
            case 3:
                tabType = tabType + 1;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useMainList = false;
                loadTabPage();
                break;
        }

    }

    /**
     * The type and page are captured at request time, so the response can be checked against the
     * fields as they are when it arrives.
     */
    private void loadTabPage() {
        canLoadMore = true;
        final int type = tabType;
        final int page = offset;
        ApiClient.getInstance().create(InhospTransferApi.class).queryInhospListWithMpiId(AppSession.doctor.doctorId, type, page, 10, mpiId).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                handleResult((MainListModel) o);
            }

            public void handleResult(@NonNull MainListModel model) {
                hintView.hideLoading();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A response for a list type or offset no longer shown is dropped.
                if (type != tabType || page != offset) {
                    return;
                }
                if (patients == null) {
                    patients = new ArrayList<TransferPatient>();
                }
                ArrayList<TransferPatient> patArray = new ArrayList<TransferPatient>();
                // The first page replaces the list, and later pages append to it.
                if (patients == null || offset == 0) {
                    patients = new ArrayList<TransferPatient>();
                }
                try {
                    ArrayList<TransferPatient> mArray;
                    if (tabType == 2 || tabType == 3 || tabType == 4) {
                        mArray = model.completed;
                    } else {
                        mArray = model.unfinished;
                    }
                    // A page shorter than 10 rows means there is nothing more to load.
                    if (mArray.size() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    if (mArray.size() > 0) {
                        refreshHandler.getHintViewFrame().hideAll();
                        patients.addAll(mArray);
                        if (mArray.size() < 10 && (tabType == 2 || tabType == 3 || tabType == 4)) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        showPatients(mArray);
                    } else {
                        // An empty first page shows the empty view. An empty later page only
                        // refreshes the rows already shown.
                        if (offset == 0) {
                            refreshHandler.getHintViewFrame().showEmpty(null);

                            refreshHandler.setLoadMoreEnabled(false);
                        } else {
                            showPatients(mArray);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull Throwable t) {
                canLoadMore = false;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hintView.hideLoading();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 收到页面参数变化事件后回到第一个tab重新加载
     */
    public void onEventMainThread(HosAppointActivity.HosAppointActivityParam param) {
        this.switchTab(0);
    }

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int what, String msg) {

        }
    };

    /**
     * Restarts from the first page of the active loader; the main list always starts again with
     * unfinished items.
     */
    private void refresh() {
        adapter = null;
        offset = 0;
        refreshHandler.setLoadMoreEnabled(true);
        if (useMainList) {
            tabType = 0;
            loadPatients(tabType, offset);
        } else {
            loadTabPage();
        }
    }

    /**
     * Called from onStart after the loading view is hidden; it does nothing here.
     */
    public void onReady() {
    }
}
