/*
 * Shows a patient's transfer records in a pull-to-refresh list with pinned section headers.
 * Records come from TransferListByMpiIdAction in pages of ten, keyed by the doctor, a list type,
 * an item offset and the host TransferActivity's patient mpiId. The default view chains two
 * requests: unfinished records (type 0) first, then, once an unfinished page comes back shorter
 * than ten, completed records (type 1) appended under their own header. selectTab with 1, 2 or 3
 * switches to list types 2, 3 or 4, which load through loadTransfersByType as one list without
 * headers. listType, offset and patients are shared with the request callbacks, which drop any
 * response whose captured type and offset no longer match; tapping a record opens
 * TransferDetailActivity.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TransferListByMpiIdAction;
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

import static com.syteza.ngaridoctor.resources.R.id.idhintview;
import static com.syteza.ngaridoctor.resources.R.id.rotate_header_list_view_frame;
import static com.syteza.ngaridoctor.resources.R.layout.ngr_appoint_fragment_transferlist;
import static com.syteza.ngaridoctor.resources.R.layout.ngr_appoint_item_apply_and_referral;
import static com.syteza.ngaridoctor.resources.R.layout.ngr_appoint_item_pinner_title;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_consultation_weiwancheng;
import static com.syteza.ngaridoctor.resources.R.string.ngr_appoint_consultation_yijieshu;

public class TransferListFragment extends SysFragment   {
    /**
     * Created from patients only when null, otherwise just notified; reload and selectTab clear it
     * before a first-page request so showPatients builds a new adapter for the list that request
     * produces.
     */
    PinnedListAdapter<TransferPatient> adapter;
    /**
     * Rows in display order, header rows included; header rows carry no transfer. The click
     * handler indexes it directly by list position. selectTab sets it to null until the next
     * response arrives.
     */
    private ArrayList<TransferPatient> patients;
    private ArrayList<TransferPatient> cachedPatients = new ArrayList<>();
    private ArrayList<TransferPatient> pendingPatients = new ArrayList<>();

    private PtrClassicFrameLayout refreshFrame;
    public HintViewFramelayout hintView;
    private int loadedCount = 0;

    /**
     * Item offset of the page being shown, stepped by 10 on load-more; a response is applied only
     * if the offset it was requested with still equals this value.
     */
    private int offset = 0;
    /**
     * 0 and 1 are the unfinished and completed steps of the default chain; selectTab sets 2, 3 or
     * 4, and those types read the completed array of the response.
     */
    private int listType = 0;
    private boolean teams = false;
    private PinnedSectionListView listView;

    private  RefreshHandler refreshHandler;
    /**
     * True sends reload and load-more through loadPage's two-step chain; false sends them through
     * loadTransfersByType with the listType chosen in selectTab.
     */
    private  boolean queryByType = true;

    private TransferActivity activity ;
    private String mpiId;
    /**
     * Set true when a request starts and false when it fails or lacks code 200, so the next
     * load-more repeats the same offset instead of skipping a page.
     */
    private boolean canLoadMore = true;
    private ResponseHandler.FailureListener defaultFailureListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {
        }
    };
    @Override
    protected void init(Object param) {
        this.layoutId = ngr_appoint_fragment_transferlist;
    }

    @Override
    public int getLayoutResource() {
        return ngr_appoint_fragment_transferlist;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a TransferActivity or this cast throws; mpiId is read again each time
        // the view is created and is empty when the host has no patient.
        activity = (TransferActivity)getActivity();
        mpiId=activity.getPatient()==null?"":activity.getPatient().getMpiId();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so TransferActivityParam events reach
        // onEventMainThread only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hintView=(HintViewFramelayout) findViewById(idhintview);

        refreshFrame = (PtrClassicFrameLayout) findViewById(rotate_header_list_view_frame);
        this.refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        hintView.showLoading();

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // No automatic refresh; the first load is started explicitly by reload() at the end of
        // this method.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);

        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Header rows have no transfer and return below, so only record rows open the
                    // detail screen.
                    if(patients==null||patients.size()==0) return;
                    TransferPatient patient = patients.get(position);
                    if(patient.transfer==null) return;
                    teams =patients.get(position).transfer.getTeams();
                    // With a requestMpi the detail screen always gets result type 1. Otherwise it
                    // gets 2 only when transferResult is 1 and transferResultType is 2: e.g. (1,2)
                    // gives 2, while (1,1) or (null,2) gives 1.
                    if(!StringUtils.isEmpty(patient.transfer.getRequestMpi())) {
                        TransferDetailActivity.startFromPatientInfo(getActivity(),
                                patients.get(position).transfer.getTransferId(), false, patients.get(position).transfer.getRequestMpi(), patient, 2, teams, 1,activity.fromPatientInfo);
                    }else{
                        Integer transferResult=patients.get(position).transfer.getTransferResult();
                        Integer transferResultType=patients.get(position).transfer.getTransferResultType();
                        int detailResultType=1;
                        if(transferResult!=null&&transferResult==1&&transferResultType!=null&&transferResultType==2){
                            detailResultType=transferResultType;
                        }
                        TransferDetailActivity.startFromPatientInfo(getActivity(),
                                patients.get(position).transfer.getTransferId(), false, patients.get(position).transfer.getRequestMpi(), patient, 2, teams,detailResultType,activity.fromPatientInfo);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Offset moves only when the previous request did not fail: after the page at 10
                // loads, the next load-more asks for 20; if that request failed, it asks for 10
                // again.
                if(canLoadMore) {
                    offset = offset + 10;
                }
                if(queryByType){
                    loadPage(listType, offset);
                }else{
                    loadTransfersByType();
                }
            }
        });

        // Starts the first load; the loading hint shown above is hidden by whichever callback
        // answers.
        reload();
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The refresh handler's own loading hint is hidden on each start; onVisible does nothing
        // here.
        refreshHandler.getHintViewFrame().hideLoading();
        onVisible();
    }

    /**
     * Loads one page of the default chain: type 0 reads the unfinished array, type 1 the completed
     * array. type and index are captured so the callback can tell whether the fragment has since
     * moved to another type or offset.
     */
    private synchronized void loadPage(final int type, final int index) {
        canLoadMore=true;
        TransferListByMpiIdAction action = new TransferListByMpiIdAction(getActivity(), AppSession.doctorId, type, index,mpiId);
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
                try {
                    // Blocks the offset step on the next load-more and stops the refresh header
                    // and the loading hint.
                    canLoadMore = false;
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    hintView.hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void
            processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    hintView.hideLoading();
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    // A response for a list type or offset no longer shown is dropped.
                    if (type != listType || index != offset) {
                        return;
                    }
                    TransferPatient patient;
                    ArrayList<TransferPatient> temp = new ArrayList<TransferPatient>();
                    // Only the first unfinished page starts a new list; the first completed page
                    // keeps the unfinished rows, so completed records follow them.
                    if (patients == null || (index == 0 && type == 0))
                        patients = new ArrayList<TransferPatient>();

                    // Success is judged by the raw text containing "code":200; any other answer
                    // only clears canLoadMore and leaves the rows as they were.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        try {
                            JSONArray arry;
                            if (type == 1)
                                arry = new JSONObject(responseInfo.result).getJSONObject("body").getJSONArray("completed");
                            else
                                arry = new JSONObject(responseInfo.result).getJSONObject("body").getJSONArray("unfinished");
                            if (arry.length() > 0) {
                                refreshHandler.getHintViewFrame().hideAll();
                                // A section header is added on each type's first page, before its
                                // records, and only when that page is not empty.
                                if (type == 1 && index == 0) {
                                    TransferPatient header = new TransferPatient();
                                    header.setTagtext(getString(ngr_appoint_consultation_yijieshu));
                                    patients.add(header);
                                }
                                if (type == 0 && index == 0) {
                                    TransferPatient header = new TransferPatient();
                                    header.setTagtext(getString(ngr_appoint_consultation_weiwancheng));
                                    patients.add(header);
                                }

                                for (int i = 0; i < arry.length(); i++) {
                                    JSONObject obj = arry.getJSONObject(i);
                                    patient = new TransferPatient();
                                    // Each element holds a transfer object and a patient object.
                                    // teams is copied from a sibling field when present, and the
                                    // patient takes the transfer's mpiId.
                                    Transfer transfer = JsonUtils.fromJson(obj.getJSONObject("transfer").toString(), Transfer.class);
                                    if(!obj.isNull("teams"))
                                        transfer.setTeams(obj.getBoolean("teams"));
                                    Patient p = JsonUtils.fromJson(obj.getJSONObject("patient").toString(), Patient.class);
                                    p.setMpiId(transfer.getMpiId());
                                    patient.patient = p;
                                    patient.transfer = transfer;
                                    temp.add(patient);
                                }
                                patients.addAll(temp);
                                // A completed page shorter than ten ends paging. A short
                                // unfinished page keeps paging on and makes showPatients move on
                                // to the completed list.
                                if (temp.size() < 10&&type==1) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                showPatients(temp);


                            } else {
                                // An empty completed page ends paging, and with no rows at all
                                // shows the empty hint. An empty unfinished page reaches
                                // showPatients with zero records, which starts the completed list.
                                if (type == 1)
                                    refreshHandler.setLoadMoreEnabled(false);
                                if (patients.size() <= 0&&type==1) {
                                    refreshHandler.getHintViewFrame().showEmpty(null);
                                    return;
                                }else{
                                    showPatients(temp);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        canLoadMore=false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        action.sendRequest();
    }


    /**
     * Either moves the default chain on to completed records or refreshes the list from patients.
     * temp only decides the move, because its rows were already added to patients by the caller.
     */
    private void showPatients(List<TransferPatient> temp) {
        // Header layout first, record layout second.
        int[] resLayouts = new int[]{ngr_appoint_item_pinner_title, ngr_appoint_item_apply_and_referral};

        // a short first page of the unfinished list continues with the completed list
        if(temp.size()<10&&listType==0){
            // listType and offset are set before the request so the completed response passes the
            // stale check. E.g. 7 unfinished records: the adapter is not touched in this call and
            // is built or notified once the completed answer is handled.
            listType=1;
            offset=0;
            loadPage(listType, offset);
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new TransferPatientAdapter(patients, resLayouts, getActivity(),2);
            listView.setAdapter(adapter);
        }
    }
    public void showMask(){
        // 0x40000000 is ARGB black with alpha 0x40 (64 of 255, about a quarter opacity), set as
        // the hint frame's foreground; hideMask removes it.
        ColorDrawable color = new ColorDrawable(0x40000000);
        refreshHandler.getHintViewFrame().setForeground(color);
    }
    public void hideMask(){
        refreshHandler.getHintViewFrame().setForeground(null);
    }


    /**
     * 0 restarts the default unfinished-then-completed chain. 1, 2 and 3 become listType 2, 3 and
     * 4 (the field is incremented after the assignment) and load through loadTransfersByType. Each
     * of these cases drops the rows and adapter and re-enables paging; any other value only resets
     * the header, listType and offset.
     */
    public void selectTab(final int type) {
        refreshHandler.resetHeader();
        this.listType=type;
        offset=0;
        switch (this.listType) {
            case 0:
                patients= null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                queryByType = true;
                loadPage(this.listType, offset);
                break;
            case 1:
                listType++;
                patients= null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                queryByType = false;
                loadTransfersByType();
                break;
            case 2:
                listType++;
                patients= null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                queryByType = false;
                loadTransfersByType();
                break;
            case 3:
                listType++;
                patients= null;
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                queryByType = false;
                loadTransfersByType();
                break;
        }

    }

    //查询转诊记录
    private void loadTransfersByType() {
        canLoadMore=true;
        // Snapshot of the request's type and offset, checked against the fields when the answer
        // arrives so answers for an earlier tab or page are discarded.
        final int type = listType;
        final int page = offset;
        TransferListByMpiIdAction action = new TransferListByMpiIdAction(getActivity(), AppSession.doctorId, type, page,mpiId);
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
                try {
                    canLoadMore = false;
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    hintView.hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void
            processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    hintView.hideLoading();
                    refreshHandler.resetHeader();
                    refreshHandler.refresh();
                    // A response for a list type or offset no longer shown is dropped.
                    if (type != listType || page != offset) {
                        return;
                    }
                    if (patients == null) {
                        patients = new ArrayList<>();
                    }

                    ArrayList<TransferPatient> temp = new ArrayList<TransferPatient>();
                    // A first page replaces the rows; later pages append to them.
                    if (patients == null || offset == 0)
                        patients = new ArrayList<TransferPatient>();

                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        try {
                            JSONArray arry;
                            if (listType == 2 || listType == 3 || listType == 4)
                                arry = new JSONObject(responseInfo.result).getJSONObject("body").getJSONArray("completed");
                            else
                                arry = new JSONObject(responseInfo.result).getJSONObject("body").getJSONArray("unfinished");
                            // Fewer than ten records marks the last page: 10 keeps load-more on,
                            // while 4 or 0 turns it off.
                            if (arry.length() < 10) {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                            if (arry.length() > 0) {
                                refreshHandler.getHintViewFrame().hideAll();

                                for (int i = 0; i < arry.length(); i++) {
                                    JSONObject obj = arry.getJSONObject(i);
                                    TransferPatient patient = new TransferPatient();
                                    Transfer transfer = JsonUtils.fromJson(obj.getJSONObject("transfer").toString(), Transfer.class);
                                    if(!obj.isNull("teams"))
                                        transfer.setTeams(obj.getBoolean("teams"));
                                    Patient p = JsonUtils.fromJson(obj.getJSONObject("patient").toString(), Patient.class);
                                    p.setMpiId(transfer.getMpiId());
                                    patient.patient = p;
                                    patient.transfer = transfer;
                                    temp.add(patient);
                                }
                                patients.addAll(temp);

                                if (temp.size() < 10&&(listType==2||listType==3||listType==4)) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                // This method only runs after selectTab has set listType to 2, 3
                                // or 4, so showPatients never redirects here and only builds or
                                // notifies the adapter.
                                showPatients(temp);
                            } else {
                                // An empty first page shows the empty hint; an empty later page
                                // only refreshes the existing rows.
                                if (offset == 0) {
                                    refreshHandler.getHintViewFrame().showEmpty(null);
                                    refreshHandler.setLoadMoreEnabled(false);
                                    return;
                                } else {
                                    showPatients(temp);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }else{
                        canLoadMore=false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        action.sendRequest();



    }


    /**
     * Used for the first load and for pull-to-refresh, starting again from offset 0 with paging
     * on. The default chain restarts at unfinished records; after selectTab chose 1, 2 or 3, the
     * same listType is reloaded.
     */
    private void reload() {
        adapter = null;
        offset=0;
        refreshHandler.setLoadMoreEnabled(true);
        if (queryByType) {
            listType = 0;
            loadPage(listType, offset);

        } else {
            loadTransfersByType();

        }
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

    public void onVisible() {
    }

    /**
     * Any TransferActivityParam event sends the list back to the default chain, whatever the event
     * carries.
     */
    public void onEventMainThread(TransferActivity.TransferActivityParam result) {
        selectTab(0);
    }

}
