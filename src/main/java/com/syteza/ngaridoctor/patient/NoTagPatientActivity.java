/*
 * Lists the doctor's patients that have no label yet in a paged pull-to-refresh list, lets the
 * doctor pick some, and applies the label from the launch intent to all of them in one batch
 * request. Selection has two modes over shared state: in explicit mode picked ids go into
 * checkedIds, while in select-all mode every patient in the server's count is assumed chosen and
 * deselected ids go into excludedIds. onCreate fetches that count and wires a RefreshHandler whose
 * refresh and load-more callbacks page rows into the shared patients list through loadPatients. A
 * successful save posts refresh events and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CountNotAddLabelPatientAction;
import com.syteza.ngaridoctor.action.FindNotAddLabelPatientWithHeadersAction;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.http.response_legency.FindRelationPatientByDoctorIdWithPage;
import com.syteza.ngaridoctor.http.response_legency.SaveTagResponse;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RefreshHandler's refresh and load-more listener and as the click target for the
 * views registered in onCreate.
 */
public class NoTagPatientActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener {
    private PtrClassicFrameLayout refreshFrame;
    private HintViewFramelayout hintView;
    private RefreshHandler refreshHandler;
    private RelativeLayout topLayout;
    private LinearLayout backLayout;
    private TextView centerTitle;
    private LinearLayout rightLayout;
    private ImageView topRightImage;
    private TextView rightText;
    private LinearLayout bottomChangeLayout;
    private LinearLayout selectLayout;
    private CheckBox selectAllCheckBox;
    private TextView totalNumText;
    private TextView sendMessageText;
    private ListView listView;
    private Intent intent;
    /**
     * The label to apply; it is null when the activity is launched without the "tag" extra, and it
     * is sent as a one-element list.
     */
    private String tag;
    private PatientListAdapter patientAdapter;
    /**
     * Backing list shared with patientAdapter, so changes show only after notifyDataSetChanged.
     */
    private ArrayList<Patient> patients = new ArrayList<>();
    private ArrayList<String> tags;
    /**
     * mpiIds picked while select-all is off; item clicks stop it growing past 200.
     */
    private ArrayList<String> checkedIds = new ArrayList<String>();
    /**
     * mpiIds unticked while select-all is on; the selection size is then totalCount minus this
     * list's size.
     */
    private ArrayList<String> excludedIds = new ArrayList<String>();
    /**
     * Page number for load-more; the request offset is pageIndex * 10.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_notagpatient);
        intent = this.getIntent();
        tag = intent.getStringExtra("tag");
        tags = new ArrayList<String>();
        tags.add(tag);
        initViews();
        // totalCount stays 0 until this request succeeds, and the select-all arithmetic depends on
        // it.
        loadTagCount();
        // Clicks on these views and on R.id.llselect arrive in onClick below.
        setClickableItems(new View[]{sendMessageText, backLayout});
        setClickableItems(new int[]{R.id.llselect});
        centerTitle.setText("未添加标签");
    }

    private ResponseHandler.FailureListener countFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int failedCode, String message) {
            ToastHelper.show(getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);


        }
    };

    /**
     * Asks for the number of unlabeled patients of the session doctor; Integer.parseInt throws
     * NumberFormatException if the session id is not numeric.
     */
    private void loadTagCount() {
        CountNotAddLabelPatientAction countAction = new CountNotAddLabelPatientAction(this, Integer.parseInt(AppSession.doctorId), 0);
        countAction.setFailureListener(countFailCallback);
        countAction.setSuccessListener(countCallback);
        countAction.execute();
    }

    /**
     * Server count of unlabeled patients, used as the select-all total.
     */
    private int totalCount;
    private ResponseHandler.SuccessListener countCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // A plain substring test on the raw text, so a body with different spacing around the
            // colon is ignored without any message.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result);
                    // The body field is the count itself, read as an int.
                    totalCount = obj.getInt("body");
                    totalNumText.setText("全选");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Puts the label under the "tag" extra that onCreate reads.
     */
    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, NoTagPatientActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * Must run after initViews has found refreshFrame; the list view comes from the handler rather
     * than the layout.
     */
    private void initRefresh() {
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setRefreshListener(this);
        refreshHandler.setLoadMoreListener(this);
        listView = refreshHandler.getListView();

        refreshHandler.getHintViewFrame().showLoading();
        // The adapter shares the patients list instead of copying it, so loadCallback and the
        // click handler change rows in place.
        patientAdapter = new PatientListAdapter(NoTagPatientActivity.this, patients, true);
        listView.setAdapter(patientAdapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * Toggles one row and keeps the id lists of the current mode in step with the row's check
     * flag.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (patients.get(position).isIschecked()) {
                patients.get(position).setIschecked(false);
                // Under select-all, unticking records an exclusion instead of removing an id.
                if (selectAll) {
                    excludedIds.add(patients.get(position).getMpiId());
                } else {
                    checkedIds.remove(patients.get(position).getMpiId());
                }
            } else {
                if (selectAll) {
                    // Current selection is totalCount minus exclusions: with 250 patients and 50
                    // exclusions, 200 are selected, so re-ticking is refused.
                    if (totalCount - excludedIds.size() >= 200) {
                        ToastHelper.show("您选择的患者已达到200人上限", Toast.LENGTH_SHORT);
                        return;
                    }
                    excludedIds.remove(patients.get(position).getMpiId());
                } else {

                    // Explicit mode refuses a 201st id.
                    if (checkedIds.size() == 200) {
                        ToastHelper.show("您选择的患者已达到200人上限", Toast.LENGTH_SHORT);
                        return;
                    }
                    checkedIds.add(patients.get(position).getMpiId());
                }
                patients.get(position).setIschecked(true);
            }
            patientAdapter.notifyDataSetChanged();
            // The send text turns blue when anything is selected; under select-all nothing is
            // selected only when every counted patient is excluded.
            if (selectAll) {
                if (excludedIds.size() == totalCount) {
                    sendMessageText.setTextColor(getResources().getColor(R.color.strokeColor));
                } else {
                    sendMessageText.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
            } else {
                if (checkedIds.size() > 0) {
                    sendMessageText.setTextColor(getResources().getColor(R.color.textColorBlue));
                } else {
                    sendMessageText.setTextColor(getResources().getColor(R.color.strokeColor));
                }
                // The counter label changes only in explicit mode; select-all keeps its "全选" text.
                totalNumText.setText("已选" + checkedIds.size() + "人");
            }
        }
    };


    /**
     * An argument of 0 restarts at the first page, and any other value fetches the next one. For
     * example, after two load-mores pageIndex is 2 and the request starts at row 20 with 10 rows.
     */
    private void loadPatients(int isrefresh) {
        if (isrefresh == 0) {
            pageIndex = 0;
            LogUtils.e(isrefresh + "if" + pageIndex);
            FindNotAddLabelPatientWithHeadersAction action = new FindNotAddLabelPatientWithHeadersAction(this, getDoctorId(), pageIndex, 10);
            action.setSuccessListener(loadCallback);
            action.setFailureListener(loadFailCallback);
            action.execute();
        } else {
            LogUtils.e(isrefresh + "else");
            pageIndex++;
            FindNotAddLabelPatientWithHeadersAction action = new FindNotAddLabelPatientWithHeadersAction(this, getDoctorId(), pageIndex * 10, 10);
            action.setSuccessListener(loadCallback);
            action.setFailureListener(loadFailCallback);
            action.execute();
        }
    }

    /**
     * Resetting the header ends the pull animation so the user can pull again to retry.
     */
    private ResponseHandler.FailureListener loadFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int failedCode, String message) {
            refreshHandler.getHintViewFrame().hideLoading();
            refreshHandler.resetHeader();
            ToastHelper.show(getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);

        }
    };
    /**
     * Parses one page, restores each row's check state from the current mode, and appends the
     * rows.
     */
    private ResponseHandler.SuccessListener loadCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            refreshHandler.getHintViewFrame().hideLoading();
            ObjectMapper mapper = Config.objectMapper;
            LogUtils.e(responseInfo.result);
            // Other responses only hide the loading view.
            if (responseInfo.result.contains("\"code\":200")) {
                try {
                    FindRelationPatientByDoctorIdWithPage page = mapper
                            .readValue(responseInfo.result, FindRelationPatientByDoctorIdWithPage.class);
                    List<Patient> patientList = page.getBody();
                    // An empty page means no more data, so load-more is switched off.
                    if (patientList.size() == 0) {
                        LogUtils.e("patientList.size() == 0");
                        // With nothing loaded at all, the empty layout replaces the list and the
                        // bottom selection bar is hidden.
                        if (patientAdapter.getCount() == 0) {

                            refreshHandler.getHintViewFrame().showCustomEmpty(R.layout.ngr_patient_layout_emptypatient, null);

                            findViewById(R.id.llbottomchange).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.llbottomchange).setVisibility(View.VISIBLE);
                        }
                        refreshHandler.resetHeader();
                        refreshHandler.setLoadMoreEnabled(false);
                        refreshHandler.refresh();
                    } else {
                        // New rows have to take the selection state before they are shown. Under
                        // select-all every row is ticked unless its id is excluded; otherwise only
                        // ids already in checkedIds are ticked, so a choice survives paging and
                        // refresh.
                        if (selectAll) {
                            for (int i = 0; i < patientList.size(); i++) {
                                patientList.get(i).setIschecked(true);
                                if (excludedIds.contains(patientList.get(i).getMpiId())) {
                                    patientList.get(i).setIschecked(false);
                                }
                            }
                        } else {
                            for (int i = 0; i < patientList.size(); i++) {
                                if (checkedIds.contains(patientList.get(i).getMpiId())) {
                                    patientList.get(i).setIschecked(true);
                                }
                            }
                        }
                        // Appends to the list; onRefresh clears it before the first page so rows
                        // are not duplicated.
                        patients.addAll(patientList);
                        patientAdapter.notifyDataSetChanged();
                        refreshHandler.refresh();
                        refreshHandler.setLoadMoreEnabled(true);
                        refreshHandler.resetHeader();
                    }

                } catch (IOException e) {
                    LogUtils.e(e.toString());
                    e.printStackTrace();
                    refreshHandler.resetHeader();
                    ToastHelper.show(getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Looks up the views, then builds the refresh handler, which needs refreshFrame.
     */
    private void initViews() {
        selectAllCheckBox = (CheckBox) this.findView(R.id.cb_chooseall);

        topLayout = (RelativeLayout) findViewById(R.id.rltop);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        centerTitle = (TextView) findViewById(R.id.lblcenter);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        rightText = (TextView) findViewById(R.id.lblright);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        bottomChangeLayout = (LinearLayout) findViewById(R.id.llbottomchange);
        selectLayout = (LinearLayout) findViewById(R.id.llselect);
        totalNumText = (TextView) findViewById(R.id.lbltotalnum);
        sendMessageText = (TextView) findViewById(R.id.lblsendgroupmessage);

        initRefresh();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llselect) {
            toggleSelectAll();

        } else if (id == R.id.lblsendgroupmessage) {
            saveTag();

        } else if (id == R.id.llback) {
            handleBack();
        }
    }

    /**
     * Asks for confirmation before leaving when select-all is on or any id is picked; select-all
     * counts even if every row has since been unticked.
     */
    private void handleBack() {
        boolean result = selectAll || (checkedIds.size() > 0);
        if (result) {
            ConfirmDialog.show(this, getResources().getString(R.string.ngr_patient_followup_tuichuttishi),
                    new DialogClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    }, new DialogClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * True while the select-all mode is on; it decides which id list is used.
     */
    private boolean selectAll;

    /**
     * Switching mode clears both id lists, so each switch starts from an empty selection. It then
     * ticks or unticks every loaded row and syncs the checkbox; the label reads "全选" in both
     * modes.
     */
    private void toggleSelectAll() {
        checkedIds.clear();
        excludedIds.clear();
        selectAll = !selectAll;
        if (selectAll) {
            sendMessageText.setTextColor(getResources().getColor(R.color.textColorBlue));
        } else {
            sendMessageText.setTextColor(getResources().getColor(R.color.strokeColor));
        }
        if (selectAll) {
            totalNumText.setText("全选");
            for (int i = 0; i < patients.size(); i++) {
                patients.get(i).setIschecked(true);
            }
            patientAdapter.notifyDataSetChanged();
        } else {
            totalNumText.setText("全选");
            for (int i = 0; i < patients.size(); i++) {
                patients.get(i).setIschecked(false);
            }
            patientAdapter.notifyDataSetChanged();
        }
        selectAllCheckBox.setChecked(selectAll);
    }

    /**
     * Checks the selection size before sending. Under select-all, the count is totalCount minus
     * exclusions, and it must be 1 to 200. In explicit mode, 1 to 200 ids are accepted.
     */
    private void saveTag() {
        LogUtils.e("requestData");
        if (selectAll) {
            if (totalCount - excludedIds.size() > 200) {
                ToastHelper.show("您选择的患者已达到200人上限", Toast.LENGTH_SHORT);
                return;
            }
            if (totalCount - excludedIds.size() == 0) {
                ToastHelper.show("请选择患者", Toast.LENGTH_SHORT);
                return;
            }
        } else {
            if (checkedIds.size() > 200) {
                ToastHelper.show("您选择的患者已达到200人上限", Toast.LENGTH_SHORT);
                return;
            }
            if (checkedIds.size() == 0) {
                ToastHelper.show("请选择患者", Toast.LENGTH_SHORT);
                return;
            }
        }
        // Sends the mode flag with either the exclusion list or the picked ids, depending on
        // selectAll. The subscription is bound to the activity's DESTROY event.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).batchSaveLabelFullSupport(selectAll, AppSession.doctor.getDoctorId(), 1,
                tags, selectAll ? excludedIds : checkedIds).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object value) {
                handleSaveResult((SaveTagResponse.BodyBean) value);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                ToastHelper.show(getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
            }

            public void handleSaveResult(@NonNull SaveTagResponse.BodyBean bean) {
                // On success, the two posted events let other patient lists reload before this
                // screen closes.
                if ("success".equals(bean.getCode())) {
                    ToastHelper.show(getResources().getString(R.string.ngr_patient_consultation_baocunchenggong), Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(new PatientListRefresh());
                    EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                    finish();
                } else {
                    String msg = bean.getMsg();
                    ToastHelper.show(getResources().getString(R.string.save_fail) + msg, Toast.LENGTH_SHORT);
                }
                // Runs after both the success and the failure branch.
                LoadingDialog.dismiss();
            }
        });

    }

    private ResponseHandler.SuccessListener saveCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            ObjectMapper mapper = Config.objectMapper;
            LogUtils.e(responseInfo.result);
            if (responseInfo.result.contains("\"code\":200")) {
                try {
                    SaveTagResponse response = mapper.readValue(responseInfo.result, SaveTagResponse.class);
                    String code = response.getBody().getCode();
                    if ("success".equals(code)) {
                        ToastHelper.show(getResources().getString(R.string.ngr_patient_consultation_baocunchenggong), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new PatientListRefresh());
                        EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                        finish();
                    } else if ("fail".equals(code)) {
                        String msg = response.getBody().getMsg();
                        ToastHelper.show(getResources().getString(R.string.save_fail) + msg, Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    private ResponseHandler.FailureListener saveFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int failedCode, String message) {
            LoadingDialog.dismiss();
            ToastHelper.show(getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Parses the session id on every call; throws NumberFormatException for non-numeric text.
     */
    public int getDoctorId() {
        return Integer.parseInt(AppSession.doctorId);
    }


    @Override
    public void onLoadMore() {
        // Any non-zero argument means the next page.
        loadPatients(1);
    }

    @Override
    public void onRefresh() {
        // Clearing the list here keeps loadCallback from appending to stale rows. The id lists are
        // kept, so the reloaded rows get their ticks back, and the send colour is recomputed with
        // the same rule the click handler uses.
        patients.clear();
        sendMessageText.setTextColor(getResources().getColor((selectAll ? excludedIds.size() != totalCount : checkedIds.size() > 0) ? R.color.textColorBlue : R.color.strokeColor));
        loadPatients(0);
    }
}
