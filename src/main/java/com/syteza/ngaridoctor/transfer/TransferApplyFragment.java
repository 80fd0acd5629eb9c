/*
 * Shows the current doctor's transfer requests, optionally for one patient's mpiId, as a paged
 * pinned-section list with pull-to-refresh and load-more. Tab 0 goes through loadPage, which
 * fetches type 0 rows from "unfinished"; once a page holds fewer than ten rows, showPatients
 * switches to type 1 and appends "completed" rows under a second header. Other tabs use
 * loadTransfers, which reads "completed" for types 2 to 4. Both paths share tabIndex, pageOffset,
 * patients and adapter, and each response is checked against the current tabIndex and pageOffset
 * before use. An EventBus TransferActivityParam, received between attach and detach, resets the
 * list to tab 0.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.QueryTransferListTask;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.TransferPatientAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferApplyFragment extends SysFragment {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    public HintViewFramelayout hintView;
    private PinnedListAdapter<TransferPatient> adapter;
    private PinnedSectionListView listView;
    /**
     * Rows backing the adapter, header rows included, so a list position maps straight to an
     * entry; null until the first successful response, and set back to null by selectTab.
     */
    private ArrayList<TransferPatient> patients;
    private ArrayList<TransferPatient> pendingPatients = new ArrayList<TransferPatient>();
    private ArrayList<TransferPatient> filteredPatients = new ArrayList<>();

    /**
     * Offset that a pull-down refresh restarts from; nothing here changes it from 0.
     */
    private int pageStart = 0;
    /**
     * Row offset of the page last requested; load-more steps it by 10, and a response is dropped
     * unless its offset still equals it.
     */
    private int pageOffset = 0;
    /**
     * List type sent with each request: 0 and 1 on the loadPage path, 2 to 4 on the loadTransfers
     * path.
     */
    private int tabIndex = 0;
    private boolean teamsFlag = false;

    private boolean stopped = false;

    /**
     * Chooses loadPage (tab 0) or loadTransfers (other tabs) for refresh and load-more; set by
     * selectTab.
     */
    private boolean useLoadPage = true;
    /**
     * Taken from the activity's patient in onCreateView, or the empty string when there is none;
     * sent with every list request.
     */
    private String mpiId;
    private TransferActivity transferActivity;

    private FailureListener failCallback = new FailureListener() {
        @Override
        public void processFail(int statusCode, String responseString) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it the loaded list and paging state, across
        // activity re-creation such as rotation.
        setRetainInstance(true);
    }

    @Override
    protected void init(Object bindingData) {
        layoutId = R.layout.ngr_appoint_fragment_transferlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a TransferActivity or this cast throws; the activity is kept for its
        // patient and its fromPatientInfo flag.
        transferActivity = (TransferActivity) getActivity();
        mpiId = transferActivity.getPatient()==null?"":transferActivity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so onEventMainThread only receives events while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        // The loading view stays until the first request's success or failure listener hides it.
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {

                // Dropping the adapter makes the next showPatients build a new one over the new
                // list.
                adapter = null;
                pageOffset = pageStart;
                refreshHandler.setLoadMoreEnabled(true);
                if(useLoadPage)
                {
                    // Refresh on the tab-0 path restarts from the unfinished list; a type 0
                    // response at offset 0 also replaces patients.
                    tabIndex = 0;
                    loadPage(tabIndex, pageOffset);
                }else
                    loadTransfers();
            }
        });
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Header rows sit in patients at their list positions, so position indexes it
                    // directly; header rows have no transfer and are ignored by the check below.
                    if (patients == null || patients.size() == 0)
                        return;
                    TransferPatient patient = patients.get(position);
                    if (patient.transfer == null) {
                        return;
                    }
                    // The teams flag parsed from the response is passed on to the detail screen.
                    teamsFlag = patients.get(position).transfer.getTeams();
                    // With a requestMpi the detail screen always gets result type 1; otherwise the
                    // type is worked out below.
                    if (!StringUtils.isEmpty(patient.transfer.getRequestMpi())) {
                        TransferDetailActivity.startFromPatientInfo(
                                getActivity(),
                                patients.get(position).transfer.getTransferId(),
                                false, patients.get(position).transfer.getRequestMpi(),
                                patient, 1, teamsFlag,
                                1, transferActivity.fromPatientInfo);
                    } else {
                        Integer transferResult = patients.get(position).transfer.getTransferResult();
                        Integer transferResultType=patients.get(position).transfer.getTransferResultType();
                        int resultType;
                        // Type 2 is passed only when transferResult is 1 and transferResultType is
                        // 2; any other pair, nulls included, gives 1. For example result 1 with
                        // type 3 gives 1.
                        if(transferResult!=null&&transferResult==1&&transferResultType!=null&&transferResultType==2){
                            resultType=transferResultType;
                        }else {
                            resultType =1;
                        }
                        TransferDetailActivity.startFromPatientInfo(
                                getActivity(),
                                patients.get(position).transfer.getTransferId(),
                                false, patients.get(position).transfer.getRequestMpi(),
                                patient, 1, teamsFlag,
                                resultType, transferActivity.fromPatientInfo);
                    }
                } catch (Exception e) {
                    // Errors while opening the detail screen are only logged.
                    e.printStackTrace();
                }
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // After a failed request or a response without code 200, hasMore is false, so the
                // offset stays and the same page is requested again.
                if (hasMore) pageOffset += 10;
                if(useLoadPage)
                    loadPage(tabIndex, pageOffset);
                else
                    loadTransfers();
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
        return R.layout.ngr_appoint_fragment_transferlist;
    }

    /**
     * Reset to true as each request starts; cleared by a failure or a response without code 200.
     */
    private boolean hasMore = true;

    /**
     * Fetches one page of type 0 or 1 for tab 0 and appends it to patients, adding a section
     * header row before the first page of each type. Type and offset are captured so the listeners
     * can tell whether the response is still current.
     */
    private void loadPage(final int type, final int offset) {
        hasMore = true;
        // Each request carries the doctor id from AppSession, the list type, the offset and mpiId.
        QueryTransferListTask task = new QueryTransferListTask(getActivity(), AppSession.doctorId, type, offset, mpiId);

        task.setFailureListener(new FailureListener() {
            @Override
            public void processFail(int statusCode, String responseString) {
                try {
                    // On failure nothing is added and hasMore false keeps pageOffset in place for
                    // the next load-more.
                    hasMore = false;
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    hintView.hideLoading();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        task.setSuccessListener(new SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // These run before the staleness check, so even a dropped response resets the
                    // header and hides the loading view.
                    hintView.hideLoading();
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    // A response for a list type or offset no longer shown is dropped.
                    if (type != tabIndex || offset != pageOffset) {
                        return;
                    }
                    ArrayList<TransferPatient> itemPatients = new ArrayList<>();

                    // Only the first unfinished page starts a new list; completed pages, offset 0
                    // included, are appended after the unfinished rows. Example: 3 unfinished rows
                    // give [header, 3 rows], then completed offset 0 adds [header, n rows].
                    if (patients == null || ((offset == 0) && (type == 0))) {
                        patients = new ArrayList<>();
                    }

                    // Success is found by a substring match on the raw text, not by parsing;
                    // without it hasMore is cleared and the list is left as it is.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        try {
                            JSONArray patientsDataArray;
                            // Type 1 rows come from body.completed, type 0 rows from
                            // body.unfinished.
                            if (type == 1) {
                                JSONObject msgObj = new JSONObject(responseInfo.result);
                                JSONObject body = msgObj.getJSONObject("body");
                                patientsDataArray = body.getJSONArray("completed");
                            } else {
                                JSONObject msgObj = new JSONObject(responseInfo.result);
                                JSONObject body = msgObj.getJSONObject("body");
                                patientsDataArray = body.getJSONArray("unfinished");
                            }

                            if(patientsDataArray.length() > 0) {
                                refreshHandler.getHintViewFrame().hideAll();
                                // Header rows are added only with a non-empty first page of each
                                // type, so a type whose first page is empty gets no header.
                                if (type == 1 && offset == 0) {// 已结束
                                    TransferPatient item2 = new TransferPatient();
                                    item2.setTagtext(getActivity().getString(R.string.ngr_appoint_consultation_yijieshu));//已结束
                                    patients.add(item2);
                                }
                                if (type == 0 && offset == 0) {
                                    TransferPatient item1 = new TransferPatient();
                                    item1.setTagtext(getActivity().getString(R.string.ngr_appoint_consultation_weiwancheng));//未完成
                                    patients.add(item1);
                                }
                                for (int i = 0; i < patientsDataArray.length(); i++) {
                                    JSONObject patientJSONObject = patientsDataArray.getJSONObject(i);
                                    TransferPatient transferPatient = new TransferPatient();
                                    // Each element needs transfer and patient objects; a missing
                                    // one throws JSONException, caught below, and the page's rows
                                    // are then dropped, though a header row added above stays.
                                    Transfer transferWrapper = JsonUtils.fromJson(patientJSONObject.getJSONObject("transfer").toString(), Transfer.class);
                                    if (!patientJSONObject.isNull("teams")) {
                                        transferWrapper.setTeams(patientJSONObject.getBoolean("teams"));
                                    }
                                    Patient patient = JsonUtils.fromJson(patientJSONObject.getJSONObject("patient").toString(), Patient.class);
                                    // The patient's mpiId is overwritten with the one on its
                                    // transfer.
                                    patient.setMpiId(transferWrapper.getMpiId());
                                    transferPatient.patient = patient;
                                    transferPatient.transfer = transferWrapper;
                                    itemPatients.add(transferPatient);

                                }
                                patients.addAll(itemPatients);
                                // Completed pages shorter than ten end load-more; unfinished pages
                                // leave it on because showPatients then moves on to the completed
                                // list.
                                if (itemPatients.size() < 10 && type == 1) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                // Passes only this page, so showPatients decides the switch to
                                // type 1 from the page size, not the total.
                                showPatients(itemPatients);
                            }else{
                                // An empty completed page ends load-more. If tab 0 then holds no
                                // rows at all, an empty view with an action to start a transfer
                                // replaces the list; otherwise showPatients runs, which for an
                                // empty unfinished page moves on to type 1.
                                if (type == 1) { //第二次已经没数据啦
                                    refreshHandler.setLoadMoreEnabled(false);

                                }
                                if(patients.size()<=0&&type==1&&useLoadPage)
                                    refreshHandler.getHintViewFrame().showEmptyWithAction(0,null,getString(R.string.ngr_appoint_consultation_shenqingzhuangzhen), new ClickListener() {
                                        @Override
                                        public void onClickInternal(View v) {

                                            // From the patient screen the action opens transfer
                                            // creation for the activity's patient; otherwise it
                                            // routes to /select/main. Both pass 1 under
                                            // KEY_DATA_INTEGER.
                                            if (transferActivity.fromPatientInfo) {
                                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/transfer/createtransferbridge").withSerializable("patient", transferActivity.getPatient())
                                                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                                            } else {
                                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                                            }
                                        }
                                    });
                                else
                                    showPatients(itemPatients);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hasMore = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.sendRequest();

    }

    /**
     * Gets the latest page on the loadPage path and the whole list on the loadTransfers path. On
     * tab 0, fewer than ten rows means the unfinished list is exhausted, so it switches to type 1
     * at offset 0 and returns, leaving the adapter untouched until that response. Otherwise it
     * refreshes the adapter, or creates one over the field patients, not the argument, using a
     * title layout and an item layout.
     */
    private void showPatients(List<TransferPatient> patients) {
        int[] ids = new int[]{R.layout.ngr_appoint_item_pinner_title, R.layout.ngr_appoint_item_apply_and_referral};

        if(patients.size() < 10){
            if(tabIndex == 0){
                tabIndex = 1;
                pageOffset = 0;
                loadPage(tabIndex, pageOffset);
                return;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new TransferPatientAdapter(this.patients, ids, getActivity(), 1);
            listView.setAdapter(adapter);
        }
    }

    // Tabs 1 to 3 are requested as list types 2 to 4
    public void selectTab(int index) {
        // Each case clears patients and adapter so the first response builds a fresh list; an
        // index outside 0 to 3 only resets tabIndex and pageOffset and loads nothing.
        refreshHandler.resetHeader();
        tabIndex = index;
        pageOffset = 0;
        Log.e("TAG", "--->>" + tabIndex + "   index" + pageOffset);
        switch (tabIndex) {
            case 0:

                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useLoadPage = true;
                loadPage(tabIndex, pageOffset);
                break;
            case 1:
                tabIndex = 2;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useLoadPage = false;
                loadTransfers();
                break;
            case 2:
                tabIndex = 3;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useLoadPage = false;
                loadTransfers();
                break;
            case 3:
                tabIndex = 4;
                patients = null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                useLoadPage = false;
                loadTransfers();
                break;
        }
    }

    /**
     * Fetches one page of type 2, 3 or 4 at pageOffset, replacing the list at offset 0 and
     * appending otherwise. No section header rows are added on this path.
     */
    private void loadTransfers(){
        hasMore = true;
        final int type = tabIndex;
        final int offset = pageOffset;
        QueryTransferListTask task = new QueryTransferListTask(getActivity(), AppSession.doctorId, type, offset, mpiId);

        task.setFailureListener(new FailureListener() {
            @Override
            public void processFail(int statusCode, String responseString) {
                try {
                    hasMore = false;
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    hintView.hideLoading();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        task.setSuccessListener(new SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    hintView.hideLoading();
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();

                    // A response for a list type or offset no longer shown is dropped.
                    if (type != tabIndex || offset != pageOffset) {
                        return;
                    }

                    // A new list is created when the list is null or on the first page;
                    // otherwise rows are appended.
                    if (patients == null || offset == 0) {
                        patients = new ArrayList<>();
                    }

                    List<TransferPatient> itemPatients = new ArrayList<>();

                    if (responseInfo.result.indexOf("\"code\":200") != -1) {

                        JSONArray patientsDataArray;
                        try {
                            // Types 2 to 4 read body.completed; the unfinished branch serves any
                            // other tabIndex.
                            if (type == 2 || type == 3 || type == 4) {
                                JSONObject msgObj = new JSONObject(responseInfo.result);
                                JSONObject body = msgObj.getJSONObject("body");
                                patientsDataArray = body.getJSONArray("completed");
                            } else {
                                JSONObject msgObj = new JSONObject(responseInfo.result);
                                JSONObject body = msgObj.getJSONObject("body");
                                patientsDataArray = body.getJSONArray("unfinished");
                            }

                            // A short page means no more rows; example: 7 rows at offset 10 show
                            // rows 11 to 17 and disable load-more.
                            if(patientsDataArray.length() < 10) {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            if(patientsDataArray.length() > 0) {
                                refreshHandler.getHintViewFrame().hideAll();

                                for (int i = 0; i < patientsDataArray.length(); i++) {
                                    JSONObject patientJSONObject = patientsDataArray.getJSONObject(i);
                                    TransferPatient transferPatient = new TransferPatient();
                                    Transfer transferWrapper = JsonUtils.fromJson(patientJSONObject.getJSONObject("transfer").toString(), Transfer.class);
                                    if (!patientJSONObject.isNull("teams")) {
                                        transferWrapper.setTeams(patientJSONObject.getBoolean("teams"));
                                    }
                                    Patient patient = JsonUtils.fromJson(patientJSONObject.getJSONObject("patient").toString(), Patient.class);
                                    patient.setMpiId(transferWrapper.getMpiId());
                                    transferPatient.patient = patient;
                                    transferPatient.transfer = transferWrapper;
                                    itemPatients.add(transferPatient);

                                }

                                patients.addAll(itemPatients);
                                if (itemPatients.size() < 10 && (tabIndex == 2 || tabIndex == 3 || tabIndex == 4)) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                // The whole list is passed; with tabIndex 2 to 4 showPatients
                                // never switches type, it only refreshes or creates the adapter.
                                showPatients(patients);

                            }else{
                                //没数据
                                if(offset==0)
                                    refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                                // Any empty response turns off load-more.
                                showPatients(itemPatients);
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                        } catch (JSONException e1) {
                            // Parse errors leave this page unadded; other exceptions reach the
                            // outer catch.
                            e1.printStackTrace();
                        }
                    } else {
                        hasMore = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.sendRequest();
    }

    public void showMask() {
        // Lays a translucent black foreground over the hint frame; hideMask removes it by setting
        // null.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));
    }

    public void hideMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    /**
     * Called by EventBus on the main thread for each posted TransferActivityParam; reloads from
     * tab 0 with a fresh list.
     */
    public void onEventMainThread(TransferActivity.TransferActivityParam param) {
        selectTab(0);
    }

}
