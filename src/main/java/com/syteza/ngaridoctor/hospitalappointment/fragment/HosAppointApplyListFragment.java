/*
 * Shows a doctor's hospital appointment transfer requests as a pinned-section list with
 * pull-to-refresh and load-more, passing the hosting activity's patient mpiId with every query.
 * Tab 0 runs a chained mode: loadPatients pages unfinished requests 10 at a time, and once a page
 * comes back short, updateList switches to completed requests (tabIndex 1), with a header row
 * before each group. Tabs 1 to 3 go to loadTabPatients as types 2 to 4. All loads share patients,
 * offset and tabIndex, and a response is dropped unless its type and offset still match them.
 */
package com.syteza.ngaridoctor.hospitalappointment.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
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
 * 医院申请预约入口
 */
public class HosAppointApplyListFragment extends SysFragment{

    /**
     * Built by updateList over the patients list itself, so rows appended to patients appear after
     * notifyDataSetChanged; it is set to null wherever patients is replaced, so the next
     * updateList wraps the new list.
     */
    private PinnedListAdapter<TransferPatient> adapter;
    private PinnedSectionListView listView;

    private ArrayList<TransferPatient> allPatients = new ArrayList<>();
    private ArrayList<TransferPatient> filteredPatients = new ArrayList<>();
    private PtrClassicFrameLayout ptrFrame;
    public HintViewFramelayout hintView;
    private RefreshHandler refreshHandler;
    private int pageNumber = 0;
    /**
     * Start index of the page being requested, stepped by 10 (the page size sent with every
     * query); each response is compared with it to drop stale results.
     */
    private int offset = 0;
    /**
     * Type sent to the server: 0 unfinished and 1 completed in the chained first-tab mode, 2 to 4
     * for the other tabs (selectTab index plus one).
     */
    private int tabIndex = 0;
    private boolean hasTeams = false;
    private boolean stopped = false;
    /**
     * True while tab 0 is shown; decides whether refresh and load-more go through loadPatients or
     * loadTabPatients.
     */
    private boolean firstTab = true;
    /**
     * Cleared when a request fails so the next load-more retries the same offset instead of
     * skipping a page; set again whenever a load starts.
     */
    private boolean hasMore = true;
    /**
     * Rows backing the adapter: real requests plus, in first-tab mode, tag-only header rows whose
     * transfer is null.
     */
    private ArrayList<TransferPatient> patients;//转诊申请列表
    private HosAppointActivity activity;
    private String mpiId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so loaded rows and paging fields
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    protected void init(Object params) {
        layoutId = R.layout.ngr_appoint_fragment_hosappointlist;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be a HosAppointActivity, or this cast throws.
        activity = (HosAppointActivity) getActivity();
        // Without a patient, an empty string is sent as the mpiId of every query.
        mpiId = activity.getPatient()==null?"":activity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so onEventMainThread only receives events
        // while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        // The loading view stays up until the first response or error hides it.
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                //重置下拉刷新状态
                adapter = null;
                // Dropping the adapter and offset makes the next updateList build a fresh adapter
                // over the list the reload recreates at offset 0.
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                // First-tab mode restarts from unfinished requests; loadPatients clears patients
                // because both page and type are 0.
                if (firstTab) {
                    tabIndex = 0;
                    loadPatients(tabIndex, offset);
                } else {
                    // Reloads the current tab; loadTabPatients starts a new list because offset is
                    // 0.
                    loadTabPatients();

                }

            }
        });
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();


        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    if (patients == null || patients.size() == 0) {
                        return;
                    }
                    // Positions index straight into patients because the adapter is built on that
                    // same list.
                    TransferPatient entity = patients.get(position);
                    if (entity.transfer == null) {//entity.transfer为空时为点击“未完成“”“已完成”按钮
                        return;
                    }
                    hasTeams = patients.get(position).teams;
                    // A request with a requesting mpi opens the detail screen with transfer type
                    // 1.
                    if (!StringUtils.isEmpty(entity.transfer.getRequestMpi())) {
                        HosAppointDetailActivity.launch(getActivity(), patients.get(position).transfer.getTransferId(), false, patients.get(position).transfer.getRequestMpi(), entity, 1, hasTeams, 1);
                    } else {
                        // Otherwise the type is 2 only when the result is 1 and the result type is
                        // 2: result 1 with type 2 gives 2, while result 1 with type 3, or a null
                        // result, gives 1.
                        Integer transferResult = patients.get(position).transfer.getTransferResult();
                        Integer transferResultType = patients.get(position).transfer.getTransferResultType();
                        int transferType = 1;
                        if (transferResult != null) {
                            if (transferResult == 1 && transferResultType != null && transferResultType == 2) {
                                transferType = transferResultType;
                            }
                        }
                        HosAppointDetailActivity.launch(getActivity(), patients.get(position).transfer.getTransferId(), false, patients.get(position).transfer.getRequestMpi(), entity, 1, hasTeams, transferType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a failure hasMore is false, so the offset is not advanced; e.g. a failed
                // request at offset 10 makes the next load-more ask for 10 again.
                if (hasMore) {
                    offset += 10;
                }
                if (firstTab) {
                    // In first-tab mode tabIndex may already be 1, so paging continues through
                    // completed requests once unfinished ones ran out.
                    loadPatients(tabIndex, offset);
                } else {
                    loadTabPatients();
                }

            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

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
        return R.layout.ngr_appoint_fragment_hosappointlist;
    }

    /**
     * Requests one page of 10 of the given type from currentPage and merges it into patients with
     * section headers. It starts the chained mode at type 0, offset 0, and is called again by
     * updateList at type 1, offset 0 when unfinished requests run short.
     */
    private void loadPatients(int tabIndex, final int currentPage) {
        hasMore = true;
        ApiClient.getInstance().create(InhospTransferApi.class)
                .queryRequestInhospListWithMpiId(AppSession.doctor.doctorId, tabIndex, currentPage, 10,mpiId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<MainListModel>() {

                    @Override
                    public void onNext(@NonNull MainListModel allData) {
                        // Loading and refresh state are reset before the stale check, so even a
                        // dropped response ends them.
                        hintView.hideLoading();
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // A response for a list type or offset no longer shown is dropped.
                        if (tabIndex != HosAppointApplyListFragment.this.tabIndex || currentPage != offset) {
                            return;
                        }
                        ArrayList<TransferPatient> patientList = new ArrayList<>();
                        // The list is cleared only for the first unfinished page; the switch to
                        // completed at offset 0 keeps the unfinished rows and appends after them.
                        if (HosAppointApplyListFragment.this.patients == null || currentPage == 0 && tabIndex == 0) {
                            HosAppointApplyListFragment.this.patients = new ArrayList<>();
                        }

                        try {
                            // Type 1 reads the completed list; any other type reads the unfinished
                            // list.
                            patientList = tabIndex == 1 ? allData.completed : allData.unfinished;
                            if (patientList.size() > 0) {
                                refreshHandler.getHintViewFrame().hideAll();
                                // A tag-only header row goes before the first page of each group,
                                // so the completed header follows the last unfinished row; an
                                // empty group gets no header.
                                if (tabIndex == 1 && currentPage == 0) {
                                    TransferPatient addFinished = new TransferPatient();
                                    addFinished.setTagtext(getActivity().getString(R.string.ngr_appoint_consultation_yijieshu));
                                    HosAppointApplyListFragment.this.patients.add(addFinished);
                                }
                                if (tabIndex == 0 && currentPage == 0) {
                                    TransferPatient finished = new TransferPatient();
                                    finished.setTagtext(getActivity().getString(R.string.ngr_appoint_consultation_weiwancheng));
                                    HosAppointApplyListFragment.this.patients.add(finished);
                                }
                                patients.addAll(patientList);
                                // Only a short completed page ends paging; a short unfinished page
                                // instead triggers the switch inside updateList.
                                if (patientList.size() < 10 && tabIndex == 1)
                                    refreshHandler.setLoadMoreEnabled(false);
                                // The new page, not patients, is passed so updateList's size check
                                // sees only this response.
                                updateList(patientList);
                                return;
                            } else {
                                // An empty completed page ends paging; an empty unfinished page
                                // falls through to updateList below.
                                if (tabIndex == 1) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                //未完成没有数据，并且页面没有切换，显示空文案
                                if(patients.size() <= 0 && tabIndex == 1 && firstTab){
                                    // Reached only when both groups came back empty in first-tab
                                    // mode: an empty unfinished page goes through updateList,
                                    // which fetches completed, and this check then finds patients
                                    // still empty.
                                    refreshHandler.getHintViewFrame().showEmptyWithAction(0,null,getString(R.string.ngr_appoint_go_request), new ClickListener() {
                                        @Override
                                        public void onClickInternal(View v) {

                                            // The action opens the hospital selection route with
                                            // KEY_DATA_INTEGER set to 1.
                                            ARouter.getInstance()
                                                    .build("/select/hospitallist")
                                                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                                                    .navigation(getActivity());

                                        }
                                    });
                                }else{
                                    // For an empty unfinished page this leads to updateList's
                                    // switch to the completed list.
                                    updateList(patientList);
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Keeps the current rows and marks the failure so the next load-more
                        // retries the same offset.
                        hasMore = false;
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();

                    }
                });
    }

    /**
     * Either advances the first-tab chain or binds patients. A list shorter than 10 while tabIndex
     * is 0 means unfinished requests are exhausted, so type becomes 1, offset 0 and completed
     * requests are fetched instead of binding now; e.g. 4 unfinished rows trigger that fetch, and
     * both groups are bound when it returns.
     */
    private void updateList(List<TransferPatient> list) {
        // Layouts for the pinned header rows and for request rows.
        int layouts[] = new int[]{R.layout.ngr_appoint_item_pinner_title, R.layout.ngr_appoint_item_apply_and_referral};
        if (list.size() < 10 && tabIndex == 0) {//未完成不足一页时，接着加载已完成列表
            tabIndex = 1;
            offset = 0;
            loadPatients(tabIndex, offset);
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter wraps patients, not the list argument.
            adapter = new TransferPatientAdapter(patients, layouts, getActivity(), 1);
            listView.setAdapter(adapter);
        }

    }

    /**
     * Maps a tab index to a type and reloads from offset 0: index 0 restarts the chained mode,
     * indices 1 to 3 become types 2 to 4 (index 2 sends type 3). Resetting tabIndex and offset
     * first also makes in-flight responses for the previous tab fail the stale check. Other
     * indices change the fields without loading.
     */
    public void selectTab(int index) {
        refreshHandler.resetHeader();
        tabIndex = index;
        offset = 0;
        Log.e("TAG", "--->>" + tabIndex + "   index" + offset);
        switch (tabIndex) {
            case 0:
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                firstTab = true;
                loadPatients(tabIndex, offset);
                break;
            case 1:
                tabIndex += 1;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                firstTab = false;
                loadTabPatients();
                break;
            case 2:
                tabIndex += 1;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                firstTab = false;
                loadTabPatients();
                break;
            case 3:
                tabIndex += 1;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                firstTab = false;
                loadTabPatients();
                break;
        }


    }

    /**
     * Loads one page of the current type at the current offset for the non-first tabs, without
     * header rows. type and page are captured at request time so the response can be compared with
     * the fields when it arrives.
     */
    private void loadTabPatients() {
        hasMore = true;
        final int type = tabIndex;
        final int page = offset;

        ApiClient.getInstance().create(InhospTransferApi.class)
                .queryRequestInhospListWithMpiId(AppSession.doctor.doctorId, type, page, 10,mpiId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<MainListModel>() {

                    @Override
                    public void onNext(@NonNull MainListModel allData) {
                        hasMore = true;
                        hintView.hideLoading();
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // A response for a list type or offset no longer shown is dropped.
                        if (type != tabIndex || page != offset) {
                            return;
                        }
                        // Page 0 starts a new list; later pages append to it.
                        if (patients == null || offset == 0) {
                            patients = new ArrayList<>();
                        }
                        ArrayList<TransferPatient> patientList = new ArrayList<>();
                        try {
                            // Types 2 to 4 read the completed list, anything else the unfinished
                            // list.
                            patientList = (tabIndex == 2 ||
                                            tabIndex == 3 || tabIndex ==
                                            4
                                    ) ? allData.completed :
                                    allData.unfinished;

                            // A page shorter than 10 marks the end of the list, so load-more is
                            // turned off.
                            if (patientList.size() < 10) {
                                refreshHandler.setLoadMoreEnabled(false);
                            }

                            if (patientList.size() > 0) {
                                refreshHandler.getHintViewFrame().hideAll();
                                patients.addAll(patientList);
                                if (patientList.size() < 10 && (tabIndex == 2 ||
                                        tabIndex == 3 || tabIndex ==
                                        4
                                ))
                                    refreshHandler.setLoadMoreEnabled(false);
                                // The whole list is passed here, so updateList binds all rows
                                // loaded so far.
                                updateList(patients);
                            } else {
                                // The empty view appears only for the first page. An empty later
                                // page keeps the rows already shown.
                                if (offset == 0) {
                                    refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                                    patients=new ArrayList<>();
                                }
                                updateList(patients);
                                refreshHandler.setLoadMoreEnabled(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hasMore = false;
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                    }
                });


    }

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int code, String error) {
        }
    };

    /**
     * Lays 0x40000000, black at alpha 0x40 (64 of 255, about a quarter opacity), over the list
     * frame; hideMask removes it by clearing the foreground.
     */
    public void showMask() {
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));

    }

    public void hideMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    // 收到页面事件后切换回第一个标签并重新加载
    public void onEventMainThread(HosAppointActivity.HosAppointActivityParam hospAppointParam) {
        selectTab(0);

    }

}
