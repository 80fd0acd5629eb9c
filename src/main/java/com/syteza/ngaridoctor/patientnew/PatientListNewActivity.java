/*
 * Shows a paged list of one doctor's patients and lets the user select some of them for a bulk
 * action. The int `type` from the launch intent picks one of four list requests and one of four
 * count requests, and for type 3 `tagName` filters both. Pages of 10 are requested from `offset`;
 * `successCallback` and `failCallback` merge each page into the shared `patients` list, which the
 * adapter displays. Each of the four bottom actions turns on edit mode, where the selection is
 * kept either in `checkedPatients` or, after select-all, as exclusions in `uncheckedPatients`; the
 * action button then passes that selection to another screen. The activity is registered with
 * EventBus only between onCreate and onDestroy, and the posted events reset the selection, switch
 * to a label's list, or add one patient to the selection.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.action.CountNotAddLabelPatientAction;
import com.syteza.ngaridoctor.action.FindAllPatientsByDoctorIdTask;
import com.syteza.ngaridoctor.action.FindNotAddLabelPatientAction;
import com.syteza.ngaridoctor.action.FindPatientsByLabelForFollowTask;
import com.syteza.ngaridoctor.action.FindSignPatient;
import com.syteza.ngaridoctor.action.GetAllPatientNum;
import com.syteza.ngaridoctor.action.GetPatientNumByLabel;
import com.syteza.ngaridoctor.action.SignPatientNumRequest;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.SearchPatientActivity;
import com.syteza.ngaridoctor.patient.SendGroupMessageActivity;
import com.syteza.ngaridoctor.patient.SendSingleMessageActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.patientnew.adapter.PatientlistAdapter;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientListNewActivity extends SysFragmentActivity {
    /**
     * Last state reported by StickyNavLayout. Only state 1 lets onStateChanged turn
     * pull-to-refresh back on.
     */
    private int scrollState = 1;
    private PatientlistAdapter adapter;
    private List<Patient> patients = new ArrayList<>();
    private PtrFrameLayout refreshFrame;
    private RecyclerView recyclerView;
    /**
     * Used while isAllChecked is false: it holds the patients the user picked one by one.
     */
    private ArrayList<Patient> checkedPatients = new ArrayList<>();
    /**
     * Used while isAllChecked is true: everyone counts as selected except the patients in this
     * list. Code that reads the selection has to look at isAllChecked to know which of the two
     * lists applies.
     */
    private ArrayList<Patient> uncheckedPatients = new ArrayList<>();
    /**
     * Select-all mode flag. It is flipped by the llselect row and cleared by resetSelection and by
     * tabs 2 to 4.
     */
    private boolean isAllChecked = false;
    private LinearLayout bottomNormalLayout;
    private LinearLayout bottomChangeLayout;
    private LinearLayout selectLayout;
    private CheckBox chooseAllCheckBox;
    private TextView sendGroupMessageLabel;
    private TextView tagNameNumber;
    /**
     * Bottom action chosen, from 1 to 4. It sets the action button's text in updateLabels and
     * picks the branch in the lblsendgroupmessage case of onClick.
     */
    private int selectedTab = 1;
    private LinearLayout backLayout;
    /**
     * Read from the "type" extra in onCreate. Values 0 to 3 each select a list request and a count
     * request; any other value sends neither. TagNameEvent forces it to 3.
     */
    private int type = 0;
    private TextView totalNumLabel;
    /**
     * onCreate replaces this default with the "tagname" extra, which is null when that extra is
     * absent. It is the label filter for type 3 and the text before the count in the header.
     */
    private String tagName = "全部患者";
    /**
     * Start of the page to request. Load-more adds 10, a failed request takes 10 back off and a
     * patient removed from the label takes 1 off.
     */
    private int offset=0;
    private TextView centerLabel;
    private TextView messageView;
    private LinearLayout searchLayout;
    /**
     * Total patient count from countCallback. Removing a patient from the label lowers it by one,
     * and it is passed on to the follow-up, group message and sharing screens.
     */
    private int totalNum;
    private StickyNavLayout stickyNavLayout;
    private RefreshHandler refreshHandler;
    private CreateModelDialog createModelDialog;
    /**
     * On a failed first page (offset 0) the bottom bars and the search bar are hidden and the list
     * is emptied. On a later page only the offset is stepped back, so the next load-more asks for
     * the same page again. For example, a failure at offset 20 sets offset to 10, and the next
     * load-more raises it to 20 again.
     */
    public ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code,String error) {
            if(offset == 0){
                bottomNormalLayout.setVisibility(View.GONE);
                bottomChangeLayout.setVisibility(View.GONE);
                findViewById(R.id.ll_newsearch).setVisibility(View.GONE);
            }
            // The same header reset and refresh pair also runs at the start of the success path
            // and in onRefresh.
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            if(offset == 0){
                patients.clear();
                if(adapter !=null){
                adapter.notifyDataSetChanged();}
            }
            if(offset > 0){
                offset = offset - 10;
            }
        }
    };
    /**
     * Parses the "body" array of a page into Patient objects and decides between the empty view
     * and the list. It turns load-more off on a short page, sets each new patient's check flag
     * from the current selection, and then appends the page to `patients`.
     */
    public ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            // The raw text is checked for a 200 code before parsing. Any other response resets
            // the refresh header, leaves the list unchanged and undoes the +10 of a load-more.
            if(stringResponseInfo.result.indexOf("\"code\":200")!=-1){
                // A pull-to-refresh sets adapter to null, so this also clears the list when the
                // offset is not 0. The first page of a fresh load replaces the old rows instead of
                // adding to them.
                if(offset == 0 || adapter == null){
                patients.clear();}
                try{
                    JSONObject response = new JSONObject(stringResponseInfo.result);
                    JSONArray jsonArray = response.getJSONArray("body");
                    // The same JSON array is parsed twice: once into Patient objects by JsonUtils,
                    // and once for its length, which decides the empty view and load-more below.
                    List<Patient> temporaryPatients = (List<Patient>) JsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    int length = jsonArray.length();
                    // The empty layout is shown only for an empty first page. An empty later page
                    // keeps the rows already loaded and only reaches the load-more check below.
                    if(length == 0 && offset == 0) {
                        bottomNormalLayout.setVisibility(View.GONE);
                        bottomChangeLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        refreshHandler.getHintViewFrame().showCustomView(R.layout.ngr_patient_layout_emptypatient,null);
                    }else{
                        searchLayout.setVisibility(View.VISIBLE);
                        refreshHandler.getHintViewFrame().showContent();
                    }
                    // The page size is 10, the same step load-more adds to offset. A page of 7
                    // turns load-more off. A full page of 10 keeps it on, so one more request is
                    // made; if that request returns 0 rows, load-more is turned off then.
                    if(length < 10){
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                        // Rows from a new page are new objects, so their check flags are rebuilt
                        // by matching mpiId. In select-all mode a row is checked unless its mpiId
                        // is among the exclusions; otherwise a row is checked only if its mpiId is
                        // in checkedPatients.
                        if(isAllChecked){
                            Set<String > set = new HashSet<String >();
                            for (Patient p:uncheckedPatients) {
                                set.add(p.getMpiId());
                            }
                            for (Patient patient:temporaryPatients) {
                                if(set.contains(patient.getMpiId())){
                                    patient.setIschecked(false);
                                }else{
                                    patient.setIschecked(true);
                                }
                            }
                        }else {
                            Set<String > set = new HashSet<String >();
                            for(int i = 0; i < checkedPatients.size(); i++){
                                Patient p = checkedPatients.get(i);
                                set.add(p.getMpiId());
                            }
                            for(int i = 0; i < temporaryPatients.size(); i++){
                                Patient patient = temporaryPatients.get(i);
                                if(set.contains(patient.getMpiId())){
                                    patient.setIschecked(true);
                                }else{
                                    patient.setIschecked(false);
                                }
                            }
                        }
                        // The page is appended only after its flags are set, so the next
                        // notifyDataSetChanged shows the selection correctly.
                        patients.addAll(temporaryPatients);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The first successful response creates the adapter and its click handlers. Later
                // responses only notify the existing adapter.
                refreshList();
            } else if(offset > 0){
                offset = offset - 10;
            }
        }
    };
    /**
     * Count requests use this listener, so a failed count leaves the header text as it was.
     */
    public ResponseHandler.FailureListener emptyFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code,String error) {

        }
    };
    /**
     * If the raw text contains a 200 code, reads "body" as an integer and shows it after the tag
     * name. For example, tagName "A" with body 25 shows "A (25)".
     */
    public ResponseHandler.SuccessListener countCallback = new ResponseHandler.SuccessListener(){
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            if(stringResponseInfo.result.indexOf("\"code\":200")!=-1){
                try{
                    JSONObject response = new JSONObject(stringResponseInfo.result);
                    totalNum = response.getInt("body");
                    tagNameNumber.setText(tagName+" ("+totalNum+")");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    } ;




    /**
     * Puts "type" and "tagname" into the intent; onCreate reads both back before any request is
     * sent.
     */
    public static void start(Context context,int type,String name) {
        Intent intent = new Intent(context, PatientListNewActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("tagname",name);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_newpatientlist);
        // Registration is needed for the onEventMainThread handlers below; onDestroy undoes it.
        EventBus.getDefault().register(this);
        tagName=getIntent().getStringExtra("tagname");
        type=getIntent().getIntExtra("type",0);
        // Views must exist before initRefresh wraps refreshFrame and recyclerView, and
        // refreshHandler must exist before the callbacks of the first page request can use it.
        // That is why these calls run in this order.
        initViews();
        initRefresh();
        loadPatients();
        loadCount();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initViews() {
        selectLayout = (LinearLayout) findViewById(R.id.llselect);
        centerLabel = (TextView) findViewById(R.id.lblcenter);
        sendGroupMessageLabel = (TextView) findViewById(R.id.lblsendgroupmessage);
        totalNumLabel = (TextView) findViewById(R.id.lbltotalnum);
        centerLabel.setText("标签组详情");
        backLayout = (LinearLayout) findViewById(R.id.llback);
        chooseAllCheckBox = (CheckBox) findView(R.id.cb_chooseall);
        messageView = (TextView) findViewById(R.id.tv_message);
        searchLayout = (LinearLayout)findViewById(R.id.ll_newsearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        bottomNormalLayout = (LinearLayout) findViewById(R.id.llbottomnormal);
        bottomChangeLayout = (LinearLayout) findViewById(R.id.llbottomchange);
        tagNameNumber=(TextView)findViewById(R.id.tv_tag_namenumber);
        refreshFrame=(PtrFrameLayout)findViewById(R.id.material_style_ptr_frame);
        recyclerView=(RecyclerView)findViewById(R.id.mRecyclerview);
        stickyNavLayout=(StickyNavLayout)findViewById(R.id.mStickyNavLayout);
        // These are the view ids that onClick below branches on.
        setClickableItems(new int[]{R.id.llback, R.id.llselect, R.id.lblsendgroupmessage, R.id.tv_message, R.id.tv_followup,
                R.id.tv_patient_edu, R.id.tv_label});
        // Pull-to-refresh on the frame is allowed only while the sticky layout reports a height of
        // 0.
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float y, int stickLayoutHeight, int stickMaxTopTranslation) {

                if (stickLayoutHeight==0){
                    refreshFrame.setEnabled(true);
                }else{
                    refreshFrame.setEnabled(false);
                }
            }
            @Override
            public void onStateChanged(int state) {
                scrollState = state;
                // Refresh is allowed only in sticky state 1 and outside edit mode.
                if(scrollState == 1 && !(adapter != null && adapter.getEditMode())) {
                    refreshHandler.setRefreshEnabled(true);
                }else{
                    refreshHandler.setRefreshEnabled(false);
                }
                LogUtils.e(state+"  onStateChanged "+scrollState);
            }
        });
        stickyNavLayout.setMaxTopTranslationYRate(0);
    }
    public void initRefresh() {
        // Auto refresh is off because onCreate sends the first page request itself.
        refreshHandler=new RefreshHandler(getActivity(),refreshFrame,recyclerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                refreshHandler.getHintViewFrame().showLoading();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A refresh starts again at offset 0 and turns load-more back on, since an earlier
                // short page may have disabled it. Setting adapter to null makes successCallback
                // clear the list and refreshList attach a new adapter.
                offset=0;
                refreshHandler.setLoadMoreEnabled(true);
                adapter = null;
                loadPatients();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset moves forward one page before the request. Both callbacks take the 10
                // back off if the page does not arrive or its code is not 200.
                offset = offset + 10;
                loadPatients();
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),1));
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Sends one page request for the current type and offset; all four request kinds share
     * successCallback and failCallback. Integer.parseInt throws NumberFormatException if
     * AppSession.doctorId is not a number. Type 2 is the only request that also passes the page
     * size of 10.
     */
    public void loadPatients() {
        if (type == 0) {

            FindAllPatientsByDoctorIdTask task = new FindAllPatientsByDoctorIdTask(this, Integer.parseInt(AppSession.doctorId),offset);
            task.setFailureListener(failCallback);
            task.setSuccessListener(successCallback);
            task.sendRequest();
        }
        // 各个列表的加载
        if (type == 1) {

            FindSignPatient task=new FindSignPatient(this,Integer.parseInt(AppSession.doctorId),offset);
            task.setFailureListener(failCallback);
            task.setSuccessListener(successCallback);
            task.request();

        }
        if (type == 2) {

            FindNotAddLabelPatientAction task=new FindNotAddLabelPatientAction(this,Integer.parseInt(AppSession.doctorId),offset,10);
            task.setFailureListener(failCallback);
            task.setSuccessListener(successCallback);
            task.execute();

        }
        if (type == 3) {

            // The label list is filtered by tagName, which TagNameEvent may have changed.
            FindPatientsByLabelForFollowTask task=new FindPatientsByLabelForFollowTask(this,Integer.parseInt(AppSession.doctorId),tagName,offset);
            task.setFailureListener(failCallback);
            task.setSuccessListener(successCallback);
            task.sendRequest();

        }
    }
    /**
     * Either notifies the existing adapter or builds a new one on the same `patients` list.
     * Because the list is shared, the callbacks can change it directly and then only notify. Click
     * and long-click handlers are attached only when a new adapter is built.
     */
    private void refreshList() {
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new PatientlistAdapter(this,patients,R.layout.ngr_patient_item_allpatientnew,false);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    handleItemClick(view, position, (Patient) item);
                }

                // In edit mode a tap flips the row's check flag and updates whichever selection
                // list applies to the mode. In select-all mode, unchecking adds the row to the
                // exclusions and checking removes it; otherwise the row is removed from or added
                // to checkedPatients. Outside edit mode a tap opens the patient's info page by
                // mpiId.
                public void handleItemClick(View view, int position, Patient item) {
                    if (adapter != null && adapter.getEditMode()) {
                        if (patients.get(position).isIschecked()) {
                            patients.get(position).setIschecked(false);
                            if (isAllChecked) {
                                uncheckedPatients.add(patients.get(position));
                            } else
                                checkedPatients.remove(patients.get(position));
                        } else {
                            if (isAllChecked) {
                                uncheckedPatients.remove(patients.get(position));
                            } else
                                checkedPatients.add(patients.get(position));
                            patients.get(position).setIschecked(true);
                        }
                        // The selection text and the action button's enabled state follow every
                        // toggle, so a selection that becomes empty disables the action again.
                        adapter.notifyDataSetChanged();
                        updateLabels();
                        updateSendButton();
                    } else {

                        PatientAvatarLoader.startPatientInfo(getActivity(), (patients.get(position)).getMpiId(), false);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {

                // Only the label list (type 3) responds to a long press. The row is removed from
                // the current label after the user confirms.
                @Override
                public void onLongClick(View view, final int position, Object item) {
                    if (type!=3){
                        return;
                    }
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(PatientListNewActivity.this);
                    builder.setMessage("确定将患者从该标签组移除吗？");
                    builder.setPositiveButton("移除", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The request uses the relation id of the row at the position captured
                            // when the long press happened.
                            ApiClient.getInstance().create(PatientExtraHttpApi.class).deleteRelationLabelById("" + patients.get(position).getRelationPatientId(),tagName )
                                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                                .subscribe(new RxObserver<String>() {

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete() {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onNext(String t) {
                                        LoadingDialog.dismiss();
                                        // The server's list has one row fewer now, so offset drops
                                        // by 1 so the next page starts where the old next row has
                                        // moved. For example, with 20 rows loaded and offset 10,
                                        // removing one makes offset 9, and load-more then asks
                                        // from 19.
                                        patients.remove(position);
                                        offset--;
                                        totalNum--;
                                        tagNameNumber.setText(tagName+" ("+totalNum+")");
                                        adapter.notifyDataSetChanged();
                                        if (patients.size() == 0) {
                                            // Removing the last row closes the screen.
                                            finish();
                                        }

                                    }

                                });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
            });

        }

    }

    /**
     * Sends the count request that matches loadPatients for the same type. Types 0 to 2 pass 0;
     * type 3 passes offset, which is 0 at both places this is called (onCreate and after
     * TagNameEvent resets it).
     */
    public void loadCount() {
        if (type == 0) {

            GetAllPatientNum task = new GetAllPatientNum(this, Integer.parseInt(AppSession.doctorId), 0);
            task.setFailureListener(emptyFailCallback);
            task.setSuccessListener(countCallback);
            task.request();
        }
        // 各个列表的加载
        if (type == 1) {

            SignPatientNumRequest task=new SignPatientNumRequest(this,Integer.parseInt(AppSession.doctorId),0);
            task.setFailureListener(emptyFailCallback);
            task.setSuccessListener(countCallback);
            task.fetchSignPatientNum();

        }
        if (type == 2) {

            CountNotAddLabelPatientAction task=new CountNotAddLabelPatientAction(this,Integer.parseInt(AppSession.doctorId),0);
            task.setFailureListener(emptyFailCallback);
            task.setSuccessListener(countCallback);
            task.execute();

        }
        if (type == 3) {

            GetPatientNumByLabel task=new GetPatientNumByLabel(this,Integer.parseInt(AppSession.doctorId),offset,tagName);
            task.setFailureListener(emptyFailCallback);
            task.setSuccessListener(countCallback);
            task.request();

        }
    }

    /**
     * Each of the four tab ids sets isEditMode and selectedTab before checking the adapter. If no
     * list has loaded yet, those two fields are the only ones that change.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_message) {// 群发短信
            EventStatistics.onEvent(getActivity(),"NRD_Patient_ClickMessageLabel");
            isEditMode = true;
            selectedTab = 1;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            bottomNormalLayout.setVisibility(View.GONE);
            bottomChangeLayout.setVisibility(View.VISIBLE);
            // selectAll(false) empties both selection lists and unchecks every loaded row.
            // setSelectMode(true) then puts the adapter into edit mode.
            selectAll(false);
            updateSendButton();
            setSelectMode(true);
            updateLabels();
            // Pull-to-refresh stays off in edit mode; onStateChanged also keeps it off while the
            // adapter reports edit mode.
            refreshHandler.setRefreshEnabled(false);
            // The back control switches from the arrow icon to a text label; handleBack and
            // resetSelection switch it back.
            findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.img_back).setVisibility(View.GONE);
        } else if (id == R.id.tv_followup) {// 批量随访
            EventStatistics.onEvent(getActivity(),"NRD_Patient_ClickFollowUpLabel");
            isEditMode = true;
            selectedTab = 2;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            refreshHandler.setRefreshEnabled(false);
            isAllChecked = false;
            bottomNormalLayout.setVisibility(View.GONE);
            bottomChangeLayout.setVisibility(View.VISIBLE);
            selectAll(false);
            setSelectMode(true);
            updateLabels();
            refreshHandler.setRefreshEnabled(false);
            findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.img_back).setVisibility(View.GONE);
        } else if (id == R.id.tv_label) {// 打标签
            EventStatistics.onEvent(getActivity(),"NRD_Patient_ClickLabelLabel");
            isEditMode = true;
            selectedTab = 3;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            refreshHandler.setRefreshEnabled(false);
            isAllChecked = false;
            bottomNormalLayout.setVisibility(View.GONE);
            bottomChangeLayout.setVisibility(View.VISIBLE);
            selectAll(false);
            setSelectMode(true);
            updateLabels();
            refreshHandler.setRefreshEnabled(false);
            findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.img_back).setVisibility(View.GONE);
        } else if (id == R.id.tv_patient_edu) {// 患教
            EventStatistics.onEvent(getActivity(),"NRD_Patient_ClickTeachLabel");
            isEditMode = true;
            selectedTab = 4;
            if (adapter == null) {
                return;
            }
            checkedPatients.clear();
            refreshHandler.setRefreshEnabled(false);
            isAllChecked = false;
            bottomNormalLayout.setVisibility(View.GONE);
            bottomChangeLayout.setVisibility(View.VISIBLE);
            selectAll(false);
            setSelectMode(true);
            updateLabels();
            refreshHandler.setRefreshEnabled(false);
            findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
            findViewById(R.id.img_back).setVisibility(View.GONE);
        } else if (id == R.id.llback) {
            this.handleBack();
        } else if (id == R.id.llselect) {// 全选
            if (adapter == null) {
                return;
            }
            // Toggling select-all always starts with empty selection lists, because selectAll
            // clears both before setting every loaded row's flag.
            isAllChecked = !isAllChecked;
            chooseAllCheckBox.setChecked(isAllChecked);
            selectAll(isAllChecked);
            updateSendButton();
        } else if (id == R.id.lblsendgroupmessage) {// 群发消息
            // Runs the action of the tab that started edit mode.
            switch (selectedTab) {
                case 1:// 群发短信
                    sendMessage();
                    break;
                case 2:// 批量随访
                    showTemplateDialog();
                    break;
                case 3:// 管理标签
                    manageTags();
                    break;
                case 4:// 患教
                    // Passes the selection lists, the mode, type, tagName and totalNum to the
                    // article selection route, together with the doctor's profession code.
                    String pro=AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession;
                    ShareToPatientsEvent event=new ShareToPatientsEvent(checkedPatients,uncheckedPatients,type,tagName,isAllChecked,totalNum);
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode",pro)
                            .withSerializable("bottomeType", BottomType.Share)
                            .withSerializable("event",event)
                            .navigation(getActivity());

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilt on every manageTags call and passed on to the tag page.
     */
    private List<Integer>  relationPatientIds = new ArrayList<>();
    /**
     * 0 when the user picked patients one by one; in select-all mode it equals type, so the
     * request and the tag page are told which list the selection came from.
     */
    int sourceType;
    /**
     * In select-all mode the relation ids of the excluded patients are sent, otherwise those of
     * the checked patients. The label name goes along only for type 3, and an empty string
     * otherwise. The list returned by querySameLabel goes to PatientMyTagActivity.
     */
    private void manageTags() {
        // 如果全选，则未选中的patients才传去赋标签页面，否则选中的patients传过去
        LoadingDialog.show(this);
        relationPatientIds.clear();

        //  群发标签
        if (!isAllChecked) {
            sourceType = 0;
            for (int i=0;i<checkedPatients.size();i++){
                relationPatientIds.add(checkedPatients.get(i).getRelationPatientId());
            }
        } else {
            for (int i=0;i<uncheckedPatients.size();i++){
                relationPatientIds.add(uncheckedPatients.get(i).getRelationPatientId());
            }
            sourceType = type;
        }
        ApiClient.getInstance().create(PatientExtraHttpApi.class).querySameLabel(isAllChecked,AppSession.doctorId,sourceType,
                (tagName!=null&&type==3)?tagName : "",relationPatientIds)
            .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
            .subscribe(new RxObserver<ArrayList<String>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onError(Throwable e) {
                    // The loading dialog opened at the start is closed on error, on completion and
                    // before the tag page opens.
                    LoadingDialog.dismiss();
                }

                @Override
                public void onComplete() {
                    LoadingDialog.dismiss();
                }

                @Override
                public void onNext(ArrayList<String> t) {
                    openTagPage(t);
                }

                private void openTagPage(ArrayList<String> t) {
                    LoadingDialog.dismiss();
                    // The tag page gets the same mode, source type and relation ids that were sent
                    // to querySameLabel.
                    PatientMyTagActivity.launchWithSelection(PatientListNewActivity.this, sourceType, tagName, isAllChecked,t, relationPatientIds);
                }

            }) ;

    }

    /**
     * True from a tab click until handleBack or resetSelection. It decides whether back leaves
     * edit mode or closes the screen, and what openSearch passes.
     */
    private boolean isEditMode = false;

    /**
     * In edit mode, back leaves edit mode through resetSelection and keeps the screen open.
     * Otherwise the activity closes. The llback row and the hardware back key both use this
     * method.
     */
    private void handleBack() {
        if (isEditMode) {
            findViewById(R.id.tv_back).setVisibility(View.GONE);
            findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            resetSelection();
            isEditMode = false;
        } else {
            finish();
        }
    }
    private void openSearch() {
        // The search screen gets the list type and the label, plus the negation of isEditMode.
        SearchPatientActivity.startWithLabelType(getActivity(), type, !isEditMode, false, tagName);
    }
    /**
     * Does nothing without a selection. Exactly one patient picked one by one opens the single
     * message screen with that Patient; any other selection opens the group screen with mpiId
     * lists. For example, three checked patients send three "checked" ids and no "unchecked" ids,
     * while select-all with one exclusion sends isshowlableall true and one "unchecked" id.
     */
    private void sendMessage() {
        if (!hasSelection()) {
            return;
        }
        if (!isAllChecked && checkedPatients.size() == 1) {
            Intent intent = new Intent(getApplicationContext(), SendSingleMessageActivity.class);
            intent.putExtra("patient", checkedPatients.get(0));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), SendGroupMessageActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("totalnum", totalNum);
            extras.putBoolean("isshowlableall", isAllChecked);
            extras.putInt("type", type);
            // This tag name extra comes from getTagName below, not from the tagName field.
            extras.putString("tagname", getTagName());
            ArrayList<String> checkedPatientsId = new ArrayList<String>();
            for (Patient patient : checkedPatients) {
                checkedPatientsId.add(patient.getMpiId());
            }
            extras.putStringArrayList("checked", checkedPatientsId);
            ArrayList<String> uncheckedPatientsId = new ArrayList<String>();
            for (Patient patient : uncheckedPatients) {
                uncheckedPatientsId.add(patient.getMpiId());
            }
            extras.putStringArrayList("unchecked", uncheckedPatientsId);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Leaves edit mode completely: clears both lists and select-all, unchecks the rows, turns the
     * adapter's edit mode off, disables the action button and shows the normal bottom bar again. A
     * PatientListRefresh event also leads here.
     */
    private void resetSelection() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        isEditMode = false;
        refreshHandler.setRefreshEnabled(true);
        isAllChecked = false;
        checkedPatients.clear();
        uncheckedPatients.clear();
        selectAll(false);
        setSelectMode(false);
        sendGroupMessageLabel.setEnabled(false);
        sendGroupMessageLabel.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        bottomNormalLayout.setVisibility(View.VISIBLE);
        bottomChangeLayout.setVisibility(View.GONE);
        refreshHandler.resetHeader();
        refreshHandler.refresh();
        chooseAllCheckBox.setChecked(false);
    }

    /**
     * Does nothing until the first page has built the adapter.
     */
    private void setSelectMode(boolean checkable ) {
        if( adapter != null )
            adapter.setEditMode(checkable);
    }

    /**
     * Sets the action button text for selectedTab. The count text shows the number of patients
     * picked one by one; it stays at the select-all text in select-all mode or when nothing is
     * picked. For example, two checked patients give "已选2人".
     */
    private void updateLabels() {
        switch (selectedTab) {
            case 1:
                sendGroupMessageLabel.setText("群发短信");
                break;
            case 2:
                sendGroupMessageLabel.setText("批量随访");
                break;
            case 3:
                sendGroupMessageLabel.setText("管理标签");
                break;
            case 4:
                sendGroupMessageLabel.setText("患教");
                break;
            default:
                break;
        }
        totalNumLabel.setText("全选");
        if(!isAllChecked) {
            if (!checkedPatients.isEmpty()) {
                totalNumLabel.setText("已选" + checkedPatients.size() + "人");
            }
        }
    }

    /**
     * Both selection lists are cleared whatever the argument is, so entering select-all mode
     * starts with no exclusions. Only rows already loaded get the flag here; later pages get
     * theirs in successCallback.
     */
    private void selectAll(boolean selectAll ){
        checkedPatients.clear();
        uncheckedPatients.clear();
        for (int i = 0; i < patients.size(); i++) {
            patients.get(i).setIschecked(selectAll);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (selectAll) {
            totalNumLabel.setText("全选");
            sendGroupMessageLabel.setTextColor(getResources().getColor(R.color.textColorBlue));
        }
        else {
            totalNumLabel.setText("全选");
            totalNumLabel.setVisibility(View.VISIBLE);
            sendGroupMessageLabel.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        }
    }

    /**
     * Resets the selection and leaves edit mode whenever a non-null PatientListRefresh is posted.
     */
    public void onEventMainThread(PatientListRefresh event) {
        if (event != null) {
            resetSelection();
        }
    }
    /**
     * Switches the screen to the label list for the posted name. It empties the rows, resets
     * offset to 0, sets type to 3, and then reloads the count and the first page with load-more on
     * again.
     */
    public void onEventMainThread(TagNameEvent tagNameEvent){
        patients.clear();
        if (adapter!=null){adapter.notifyDataSetChanged();}

        tagName=tagNameEvent.tagName;
        offset=0;
        type=3;
        loadCount();
        refreshHandler.setLoadMoreEnabled(true);
        loadPatients();
    }

    /**
     * Adds a patient chosen elsewhere to the one-by-one selection; the event is ignored in
     * select-all mode. An mpiId that is already selected shows a toast and changes nothing. If the
     * patient is among the loaded rows, that row's object is checked and stored, so the row shows
     * the check; otherwise the event object itself is stored.
     */
    public void onEventMainThread(final Patient event) {
        if (isAllChecked) {
            return;
        }
        for (int j = 0; j < checkedPatients.size(); j++) {
            Patient patient = checkedPatients.get(j);
            if (patient.getMpiId().equals(event.getMpiId())) {
                ToastHelper.show("您已经选择了该患者", Toast.LENGTH_SHORT);
                return;
            }
        }
        Patient newPatient = event;
        for (int i = 0; i < patients.size(); i++) {
            Patient patient = patients.get(i);
            if (patient.getMpiId().equals(event.getMpiId())) {
                patient.setIschecked(true);
                newPatient = patient;
                patients.set(i, patient);
                break;
            }
        }
        checkedPatients.add(newPatient);
        adapter.notifyDataSetChanged();
        updateLabels();
        updateSendButton();
    }

    /**
     * In select-all mode this returns true even if every loaded patient has been excluded.
     */
    private boolean hasSelection() {
        if (isAllChecked) {
            return true;
        }
        return checkedPatients.size() > 0;
    }

    /**
     * The action button is enabled and blue only while hasSelection holds, and disabled and grey
     * otherwise.
     */
    private void updateSendButton() {
        if (hasSelection()) {
            sendGroupMessageLabel.setTextColor(getResources().getColor(R.color.textColorBlue));
            sendGroupMessageLabel.setEnabled(true);
        } else {
            sendGroupMessageLabel.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            sendGroupMessageLabel.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it leaves edit mode before it closes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出模板选择框
     */
    private void showTemplateDialog() {
        // Both the template button and the new plan button pass a SelectPatientsEvent built from
        // the current selection lists and mode; cancel only closes the dialog.
        createModelDialog = new CreateModelDialog(this, R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {
            @Override
            public void onClick(View view) {
                int idRes = view.getId();
                if (idRes == R.id.tv_select) {
                    EventStatistics.onEvent(getActivity(),"NRD_FollowUp_Template", "批量随访的使用模板按钮");
                    SelectPatientsEvent event = new SelectPatientsEvent(checkedPatients,uncheckedPatients, type, tagName,isAllChecked, totalNum);
                    RandomModelActivity.startWithEvent(PatientListNewActivity.this, event);
                    createModelDialog.dismiss();
                } else if (idRes == R.id.tv_create) {
                    createModelDialog.dismiss();
                    EventStatistics.onEvent(getActivity(),"NRD_FollowUp_NewPlan", "批量随访的新建计划按钮");
                    SelectPatientsEvent event = new SelectPatientsEvent(checkedPatients,uncheckedPatients, type, tagName,isAllChecked, totalNum);
                    AddFollowUpActivity.start(PatientListNewActivity.this, event);
                } else if (idRes == R.id.tv_cancel) {// 取消
                    createModelDialog.dismiss();
                }
            }
        });
        createModelDialog.show();
        // After show(), the dialog window is widened to the display width, keeps its own height,
        // is anchored to the bottom centre and gets a transparent background.
        Window window = createModelDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = createModelDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Returns an empty string whatever tagName holds.
     */
    public String getTagName() {
        return "";
    }
    /**
     * Carries a label name. onEventMainThread(TagNameEvent) reloads the screen as the list for
     * that label.
     */
    public static class TagNameEvent{
        public String tagName;
        public TagNameEvent(String tagName) {
            this.tagName=tagName;
        }
    }
}
