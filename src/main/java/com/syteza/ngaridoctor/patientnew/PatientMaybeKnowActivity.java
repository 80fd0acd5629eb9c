/*
 * Shows a doctor a paged list of patients they may know, fetched ten at a time with
 * findPossibleKnownPatient and grouped under a "follow me" header and a "has business" header.
 * Pull-to-refresh resets the paging counters and the item list. Load-more reuses listType and
 * loadedCount, which handleResult updates after each page, so the next request continues from
 * there. Label choices arrive over EventBus as LableTag events and, for a patient stored earlier
 * by chooseTags, send a follow request with or without labels. The add-relation response sets
 * relationFlag and tags the follow-up view with the patient, and that view's click handler reads
 * both.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatientAction;
import com.syteza.ngaridoctor.action.FocusOnPatientAction;
import com.syteza.ngaridoctor.http.model.FindConcernPatientBean;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.AddRelationPatientNew;
import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.AllFollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.patientnew.adapter.ConcernPatientAdapter;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.LableTag;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationDoctor;
import eh.entity.mpi.RelationPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientMaybeKnowActivity extends SysFragmentActivity {
    /**
     * Loading overlay shown before the first request and hidden on both the success and the error
     * path.
     */
    public HintViewFramelayout hintView;
    /**
     * Sent as pageIndex on the next request. It counts items in the current section rather than
     * pages, and refresh sets it back to 0.
     */
    private int loadedCount;
    private PinnedSectionListView pinnedListView;
    private ArrayList<FindConcernPatientItem> items;
    private ConcernPatientAdapter adapter;
    private RefreshHandler refreshHandler;
    /**
     * Sent as the request type: 1 while only concern items are arriving, 2 once a response has
     * contained business items.
     */
    private int listType;
    /**
     * Stops overlapping load-more requests; it is cleared only in finishRefresh, which both the
     * success and the error path reach.
     */
    private boolean loadingMore;
    private PtrClassicFrameLayout ptrFrame;
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout addFollowUpView;
    /**
     * Patient whose labels are being chosen; set by chooseTags and read by addFollowWithLabels.
     */
    private Patient selectedPatient;
    /**
     * Copied from the add-relation response; 0 (the default) opens the follow-up plan list, and 1
     * or 2 open the create-model dialog.
     */
    private int relationFlag;
    private CreateModelDialog modelDialog;
    /**
     * Labels gathered from LableTag events; they are appended, not replaced, until a request
     * callback clears them.
     */
    private ArrayList<String> labelList = new ArrayList<>();
    /**
     * 0/1 flags that keep each section header from being inserted more than once per refresh
     * cycle; both reset on refresh.
     */
    private int followMeAdded = 0;
    private int hasBussAdded = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, PatientMaybeKnowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_maybe_know);
        // Needed so onEventMainThread receives LableTag events; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {

        items = new ArrayList<>();
        backLayout = findViewById(R.id.llback);
        titleView = findViewById(R.id.lblcenter);
        addFollowUpView = findViewById(R.id.mAddFollowUpView);
        hintView = (HintViewFramelayout)findViewById(R.id.idhintview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // The handler wraps the pull frame and supplies the PinnedSectionListView used below.
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        hintView.showLoading();
        // onCreate calls no loadPatients directly; loading starts from the refresh listener set
        // below.
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        pinnedListView = refreshHandler.getPinnedSectionListView();
        titleView.setText(getActivity().getString(R.string.ngr_patient_maybe_know));

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at the concern list with offset 0, turns load-more back on
                // (handleResult may have turned it off), and clears the header flags so headers
                // are added again.
                listType = 1;
                loadedCount = 0;
                refreshHandler.setLoadMoreEnabled(true);
                followMeAdded = 0;
                hasBussAdded = 0;
                items.clear();
                loadPatients(listType, loadedCount);
            }

        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadPatients(listType, loadedCount);
            }
        });


        addFollowUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flags 1 and 2 both open the model dialog; 0 opens the plan list for the tagged
                // patient.
                if(relationFlag==2){
                    showCreateModelDialog(v);
                }

                if(relationFlag==1){
                    showCreateModelDialog(v);
                }
                if(relationFlag==0){
                    // The tag is set only by a successful add-relation response, so it stays null
                    // until one arrives.
                    Patient patient = (Patient) addFollowUpView.getTag();

                    if(patient==null){
                        return;
                    }
                    AllFollowUpPlanActivity.start(getActivity(),patient);
                }
            }
        });

        // Routes clicks on the back layout to onClick below.
        setClickableItems(new int[]{R.id.llback});
    }

    /**
     * Shared by the success and error paths. It shows the empty hint when nothing is listed, then
     * resets the pull header and the load-more guard.
     */
    private void finishRefresh() {
        if (items.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().hideAll();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loadingMore = false;

    }

    /**
     * 标签选择回调
     */
    public void onEventMainThread(LableTag lableTag) {
        // Tag 2 matches the value chooseTags passes to the tag picker; events with other tags are
        // ignored.
        if (lableTag.activityTag == 2) {
            labelList.addAll(lableTag.lableList);
            addFollowWithLabels(labelList);
        }

    }

    private void showCreateModelDialog(View v) {
        // The patient comes from the clicked view's tag, which addRelationPatient sets, so it can
        // be null if that request hasn't succeeded.
        final Patient patient = (Patient) v.getTag();
        modelDialog = new CreateModelDialog(getActivity(),R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.tv_select) {

                    RandomModelActivity.startWithPatient(getActivity(),patient);
                    modelDialog.dismiss();

                }else if (id == R.id.tv_create) {
                    modelDialog.dismiss();

                    AddFollowUpActivity.start(getActivity(),patient);

                } else if (id == R.id.tv_cancel) {
                    modelDialog.dismiss();

                }
            }
        });
        // The window attributes are changed after show(): full screen width, the current height,
        // bottom-anchored, with a transparent background.
        modelDialog.show();
        Window window = modelDialog.getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        wl.width = d.getWidth(); // 宽度为屏幕宽度
        wl.height = modelDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * The adapter is built once around the items list; later calls only notify, so they depend on
     * that same list instance being changed in place. The two layouts are the header row and the
     * content row.
     */
    private void refreshAdapter(ArrayList<FindConcernPatientItem> items) {
        int[] layouts = new int[]{R.layout.ngr_patient_item_pinner_title_know, R.layout.ngr_patient_pinnerview_recycleview};
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {

            adapter = new ConcernPatientAdapter(items, layouts, getActivity());
            adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<FindConcernPatientItem>() {
                @Override
                public void onItemClick(View v, int position, final FindConcernPatientItem data) {

                }
            });
            pinnedListView.setAdapter(adapter);
        }

    }

    /**
     * Posts the relation between the current doctor and the patient. On success it stores the
     * response flag and tags the follow-up view with the patient; failures are ignored. parseInt
     * throws NumberFormatException if AppSession.doctorId is not a decimal integer.
     */
    private void addRelationPatient(final Patient patient) {
        AddRelationPatientNew relationPatientNew = new AddRelationPatientNew();
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
        relationPatient.mpiId = patient.getMpiId();
        relationPatientNew.rp = relationPatient;
        JsonHttpUtil.postRequest(relationPatientNew, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                AddRelationPatientResponse resp = (AddRelationPatientResponse) result;
                relationFlag = resp.flag;
                addFollowUpView.setTag(patient);


            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorid, String msg) {
            }
        });
    }

    private void loadPatients(int type, final int pageIndex) {
        // Page size is 10; the subscription is bound to the activity's DESTROY event.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findPossibleKnownPatient(AppSession.doctor.doctorId, type
                , pageIndex, 10).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new Observer<FindConcernPatientBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(FindConcernPatientBean value) {
                handleResult(value);
            }

            @Override
            public void onError(Throwable e) {
                // Errors leave loadedCount and listType unchanged, so the next load-more asks for
                // the same offset again.
                hintView.hideLoading();
                finishRefresh();
            }

            public void handleResult(FindConcernPatientBean value) {
                hintView.hideLoading();
                ArrayList<FindConcernPatientItem> concernList = value.concernList;
                ArrayList<FindConcernPatientItem> businessList = value.businessList;
                // The combined size decides below whether more pages are offered.
                int allSize = concernList.size() + businessList.size();

                // Concern-only page. The first one adds the header and sets loadedCount; later
                // ones add to it. Example: 10 items give header + 10 with loadedCount 10, then a
                // page of 4 gives loadedCount 14 and, as 4 < 10, load-more is turned off.
                if (concernList.size() > 0 && businessList.size() == 0) {//请求只返回关注列表数据
                    if (loadedCount == 0 && followMeAdded == 0) {
                        FindConcernPatientItem item = new FindConcernPatientItem();
                        item.tag = getActivity().getString(R.string.ngr_patient_follow_me);
                        followMeAdded = 1;
                        items.add(item);
                        loadedCount = concernList.size();
                    } else {
//                        无可添加的关注title ,只需要加载更多数据
                        loadedCount = loadedCount + concernList.size();
                    }
                    items.addAll(concernList);
                    listType = 1;
                }

                // Business-only page. The header check runs only when loadedCount is 0 or a
                // multiple of 10. If the header is not yet added, it is inserted and loadedCount
                // restarts at the business count. Example: after 20 concern items, 10 business
                // items add the header and give loadedCount 10. After 14 concern items, the
                // business items are counted onto 14 with no header check.
                if (concernList.size() == 0 && businessList.size() > 0) { //请求只返回业务列表数据

                    if (loadedCount == 0 || loadedCount % 10 == 0) {
                        if (hasBussAdded == 0) {
//                        业务itme 为空 加载数据
                            FindConcernPatientItem item = new FindConcernPatientItem();
                            item.tag = getActivity().getString(R.string.ngr_patient_has_buss);
                            hasBussAdded = 1;
                            items.add(item);
                            loadedCount = businessList.size();

                        } else {
//                            有业务title,只加载更多业务数据
                            loadedCount = loadedCount + businessList.size();
                        }
                    } else {
                        loadedCount = loadedCount + businessList.size();
                    }

                    items.addAll(businessList);
                    listType = 2;
                }

                // Mixed page. Each missing header is added before its list, and loadedCount
                // becomes the business count alone, so the next type-2 request starts from the
                // business offset. Example: 4 concern + 6 business give header, 4 items, header, 6
                // items, loadedCount 6, listType 2, allSize 10 (load-more stays on).
                if (concernList.size() > 0 && businessList.size() > 0) { //请求返回关注列表和业务列表

                    if (loadedCount == 0 && followMeAdded == 0) {//关注列表下无加载数据,loadedCount 为 0
                        followMeAdded = 1;
                        FindConcernPatientItem item = new FindConcernPatientItem();
                        item.tag = getActivity().getString(R.string.ngr_patient_follow_me);
                        items.add(item);
                    }
                    items.addAll(concernList);


                    if (hasBussAdded == 0) { //尚未添加业务title
                        hasBussAdded = 1;
                        FindConcernPatientItem item = new FindConcernPatientItem();
                        item.tag = getActivity().getString(R.string.ngr_patient_has_buss);
                        items.add(item);
                    }
                    items.addAll(businessList);
                    listType = 2;
                    loadedCount = businessList.size();
                }


                // When both lists are empty, no branch above runs, nothing is added, and allSize 0
                // turns load-more off below.
                finishRefresh();
                // A response with fewer than 10 items in total is treated as the last page.
                if (allSize < 10)         // Mark LoadMoreView as invisible
                {
                    refreshHandler.setLoadMoreEnabled(false);

                }

                // Runs after every successful response, creating the adapter the first time.
                refreshAdapter(items);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Registered in initViews through setClickableItems.
        if (v.getId() == R.id.llback) {
            finish();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishes, then still passes the event to the superclass handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the patient and opens the tag picker with tag 2, so the returned LableTag is handled
     * by onEventMainThread.
     */
    public void chooseTags(Patient patinet) {
        selectedPatient = patinet;

        PatientMyTagActivity.launch(getActivity(), false, 2);
    }
    /**
     * Without a selected patient nothing happens. Otherwise it first posts the add-relation
     * request, which updates relationFlag and the view tag. It then follows the patient with
     * AddRelationPatientAction when there are no labels, or with FocusOnPatientAction and the
     * labels under a loading dialog.
     */
    private void addFollowWithLabels(ArrayList<String> labels) {

        if (selectedPatient == null) {
            return;
        }
        addRelationPatient(selectedPatient);
        if (labels.size() == 0) {
            RelationPatient relationPatient = new RelationPatient();
            relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
            relationPatient.mpiId = selectedPatient.getMpiId();
            AddRelationPatientAction addRelationPatient = new AddRelationPatientAction(getActivity(), relationPatient);
            addRelationPatient.setFailureListener(new ResponseHandler.FailureListener() {

                @Override
                public void processFail(int errorCode, String msg) {
                    labelList.clear();

                }
            });
            addRelationPatient.setSuccessListener(new ResponseHandler.SuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    // After the activity is destroyed the callback returns early, so no toast is
                    // shown and labelList is not cleared.
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                    ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    labelList.clear();

                }
            });
            addRelationPatient.addRelationPatient();
        } else {
            // Dismissed in the failure callback and in the success callback, except when the
            // success arrives after destroy.
            LoadingDialog.show(getActivity());
            RelationDoctor relationDoctor = new RelationDoctor();
            relationDoctor.setDoctorId(Integer.parseInt(AppSession.doctorId));
            relationDoctor.setMpiId(selectedPatient.getMpiId());
            FocusOnPatientAction focusOnPatientRequest = new FocusOnPatientAction(getActivity(), relationDoctor, labels);
            focusOnPatientRequest.setFailureListener(new ResponseHandler.FailureListener() {

                @Override
                public void processFail(int errorCode, String msg) {
                    ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                    LoadingDialog.dismiss();
                    labelList.clear();
                }
            });
            focusOnPatientRequest.setSuccessListener(new ResponseHandler.SuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                    LoadingDialog.dismiss();

                    EventStatistics.onEvent(getActivity(), "NRD_Label_care");

                    // The success toast depends on the raw response text containing "code":200;
                    // labels are cleared either way.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    }
                    labelList.clear();

                }
            });
            focusOnPatientRequest.focusOnPatient();
        }
    }
}
