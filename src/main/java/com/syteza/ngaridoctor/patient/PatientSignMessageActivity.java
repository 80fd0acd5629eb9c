/*
 * Shows the doctor's patient signing applications as a paged list, loaded ten at a time, with
 * pull-to-refresh and load-more. A header button opens on-site signing, but only when the consult
 * settings reloaded on every resume allow signing; otherwise it offers to open the settings page.
 * A second flow, run through showLabelDialog, lets the doctor tick labels for a patient and then
 * either adds a plain relation (no labels ticked) or follows the patient with the ticked labels.
 * Label names are kept in DoctorTagStore as a JSON array of [name, 0] pairs, with
 * server-recommended labels used when that store is empty. Posted InformRefreshEvents reload the
 * list from the first page.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RecommendedLabelsRequest;
import com.syteza.ngaridoctor.action.AddRelationPatientRequest;
import com.syteza.ngaridoctor.action.FocusOnPatientRequest;
import com.syteza.ngaridoctor.action.GetSignRecordsTask;
import com.syteza.ngaridoctor.action.ConsultSetDetailTask;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.ConsultSetGetByIdResponse;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.patient.data.LabelCheckAdapter;
import com.syteza.ngaridoctor.patient.data.PatientSignAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.FlowLayout;

import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.SignRecord;
import eh.entity.bus.ConsultSet;
import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationDoctor;
import eh.entity.mpi.RelationPatient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route path lets ARouter open this screen by path.
 */
@Route(path = "/patient/patientSignMessage")
public class PatientSignMessageActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    private HintViewFramelayout hintView;
    private LinearLayout llBack;
    private TextView titleView;
    private TextView rightView;
    /**
     * The logged-in doctor; its id is used for the consult set request and for the settings page.
     */
    private Doctor doctor;

    private ListView listView;
    private PatientSignAdapter adapter;
    /**
     * Number of records in the last page received; a page shorter than 10 marks the end of the
     * list.
     */
    private int itemCount;

    /**
     * Reset to true by every loadSignList call and set false on failure or on a non-200 reply, so
     * it only tells whether the last request went through.
     */
    private boolean hasMore = true;
    /**
     * Start index of the next page to request, moved in steps of 10 and reset to 0 by refresh.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_patient_sign_message);

        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        initViews();
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset only moves on when the last request succeeded. Example: with offset
                // 0, a load-more asks for offset 10; if that fails, hasMore is false and the next
                // load-more asks for offset 10 again instead of 20.
                if (hasMore) {
                    offset += 10;
                }
                loadSignList();
            }
        });
        listView = refreshHandler.getListView();
        adapter = new PatientSignAdapter(this, signList);
        listView.setAdapter(adapter);
        // Fills allLabels from local storage, or starts a recommended-label fetch, so the label
        // dialog has data before it is first opened.
        loadLocalLabels();
        // Registration is undone in onDestroy and is what makes onEventMainThread receive
        // InformRefreshEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the settings page picks up a changed sign
        // status before the header button is tapped again.
        loadConsultSet();
    }

    /**
     * Load-more is turned back on because a short page may have disabled it, and the shared list
     * is emptied so page 0 replaces the old rows instead of adding to them.
     */
    public void refresh() {
        offset = 0;
        refreshHandler.setLoadMoreEnabled(true);
        signList.clear();
        loadSignList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // AppSession is re-initialised only when the activity is actually ending, not on every
        // pause.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private List<PatientSignModel> signList = new ArrayList<>();

    /**
     * One row of the list: the patient and that patient's sign record. Each element of the
     * response body array is converted into one of these.
     */
    public static class PatientSignModel implements Serializable {
        public Patient patient;
        public SignRecord signRecord;
    }

    /**
     * hasMore is set back to true before each request, and the listeners set it false again if the
     * request fails.
     */
    public void loadSignList() {
        hasMore = true;
        GetSignRecordsTask task = new GetSignRecordsTask(this, offset);
        task.setFailureListener(signFailListener);
        task.setSuccessListener(signSuccessListener);
        task.sendRequest();
    }

    /**
     * Stops the pull header and the loading view so the screen does not stay stuck; the list keeps
     * whatever rows it already had.
     */
    private ResponseHandler.FailureListener signFailListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            hasMore = false;
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            hintView.hideLoading();
        }
    };

    private ResponseHandler.SuccessListener signSuccessListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            hintView.hideLoading();
            // Success is found by a text search of the raw reply, so it matches only the exact
            // sequence with no space after the colon.
            if (response.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject obje = new JSONObject(response.result);
                    JSONArray array = obje.getJSONArray("body");
                    itemCount = array.length();
                    // The empty hint is shown only when the very first page is empty; an empty
                    // later page keeps the existing rows on screen.
                    if (itemCount == 0 && offset == 0) {
                        refreshHandler.getHintViewFrame().showEmpty(null);
                    } else {
                        refreshHandler.getHintViewFrame().showLoadMore();
                    }
                    // A page with fewer than 10 items is treated as the last one. Example: 7 items
                    // disables load-more until refresh turns it back on.
                    if (itemCount < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }

                    // New rows are appended after the earlier pages. If the JSON fails to parse,
                    // the list stays as it was, but the adapter is still told to redraw.
                    List<PatientSignModel> list = (List<PatientSignModel>) JsonUtils.fromJson(array.toString(), new TypeToken<List<PatientSignModel>>() {
                    }.getType());
                    signList.addAll(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            } else {
                hasMore = false;
            }
        }
    };

    /**
     * Looks up the header views and sets the title and the right-hand action text; both clickable
     * views go to onClick through mNoDoubleClickListener.
     */
    private void initViews() {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);

        llBack = (LinearLayout) findViewById(R.id.llback);
        llBack.setOnClickListener(mNoDoubleClickListener);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText("签约申请");
        rightView = (TextView) findViewById(R.id.lblright);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("上门签约");
        rightView.setOnClickListener(mNoDoubleClickListener);
        rightView.setTextColor(getResources().getColor(R.color.white));
    }

    private void exitPage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the event is still passed on to the superclass
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            exitPage();
        } else if (id == R.id.lblright) {
            onSignClick();
        }

    }

    /**
     * There are three outcomes: settings not loaded yet, signing not allowed, or signing allowed.
     */
    private void onSignClick() {
        // consultSet stays null until loadConsultSet gets a 200 reply, so the user is only told to
        // check the sign state.
        if (consultSet == null) {
            ConfirmDialog.showAlert(this, getString(R.string.ngr_patient_patient_sign_request_signstate), null);
            return;
        }
        // canSign and getSignStatus must both be true to open on-site signing. Otherwise the
        // dialog offers to open the business settings page for this doctor, which is done only if
        // ARouter can supply a BussSettingService.
        if (!consultSet.canSign || !consultSet.getSignStatus()) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setMessage(R.string.ngr_patient_open_signed_notice);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ngr_patient_patient_sign_gotoset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BussSettingService service = ARouter.getInstance().navigation(BussSettingService.class);
                    if (service != null) {
                        service.startActivity(PatientSignMessageActivity.this.getActivity(), doctor.getDoctorId());
                    }
                }
            });
            builder.show();
        } else {
            OnsiteSignActivity.start(this);
        }
    }

    /**
     * Filled in by consultSetListener on each successful reply and read by onSignClick.
     */
    private ConsultSet consultSet;

    /**
     * No failure listener is set, so when the request fails consultSet keeps its last value, which
     * is null before the first success.
     */
    private void loadConsultSet() {
        ConsultSetDetailTask task = new ConsultSetDetailTask(this, doctor.getDoctorId());
        task.setSuccessListener(consultSetListener);
        task.sendRequest();
    }

    private final ResponseHandler.SuccessListener consultSetListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ConsultSetGetByIdResponse resp = null;
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    // The date format is set on Config.jsonMapper before reading, so time fields
                    // in the reply are parsed as hour:minute.
                    mapper.setDateFormat(new SimpleDateFormat("HH:mm"));
                    resp = mapper.readValue(response.result, ConsultSetGetByIdResponse.class);
                    // consultSet is replaced only for a 200 reply; a parse error keeps the
                    // previous value.
                    consultSet = resp.getBody();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /****************
     * 标签选择代码
     ****************************/
    private Dialog addLabelDialog;
    private EditText labelEdit;
    private Button cancelButton;
    private Button saveButton;

    /**
     * Holds the label dialog now showing, so that opening a new one first dismisses the old one.
     */
    private List<Dialog> dialogs = new ArrayList<Dialog>();
    private List<Patient> followedPatients = new ArrayList<>();
    /**
     * The patient the label dialog is working on, and its mpiId, which the relation and follow
     * requests send.
     */
    private Patient patient = new Patient();
    private String mpiId;
    private Dialog labelDialog;
    private ListView labelListView;
    private ArrayList<Labels> allLabels; // 当前显示的标签列表，包括已存以及系统的标签
    private ArrayList<Labels> systemLabels; // 系统后台标签
    private LabelCheckAdapter labelAdapter;
    private boolean emptyLabels = false; // 标签是否为空
    private boolean showRecommend = false; // 是否显示推荐tab
    private boolean addingNewLabel = false; // 是否正在添加新标签
    private boolean usingSystemLabels = false; // 是否用的系统标签
    /**
     * checkedLabels and uncheckedLabels are name snapshots of allLabels, kept in the same order,
     * that collectCheckedLabels rebuilds from the check flags.
     */
    private ArrayList<String> checkedLabels = new ArrayList<String>();
    private ArrayList<String> uncheckedLabels = new ArrayList<String>();

    private FlowLayout flowLayout;

    /**
     * isRefresh is handed to saveLabels, which reloads the sign list after a successful save only
     * when it is true. The dialog is built and shown before the list view is wired, so even with
     * no labels the buttons and the add-label row work.
     */
    public void showLabelDialog(Patient pat, ImageView lv, final boolean isRefresh) {
        if (dialogs.size() > 0) {
            dialogs.get(0).dismiss();
            dialogs.clear();
        }
        patient = pat;
        mpiId = patient.getMpiId();
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.ngr_patient_activity_chooselabels_dialog, null);
        TextView tvTuijian = (TextView) textEntryView.findViewById(R.id.tvTuijian);
        // showRecommend is set when the local store had no labels and is cleared once a new label
        // has been added.
        if (showRecommend) {
            tvTuijian.setVisibility(View.VISIBLE);
        } else {
            tvTuijian.setVisibility(View.GONE);
        }

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        // The dialog cannot be cancelled, so it closes only through its buttons or through the
        // save path.
        builder.setView(textEntryView).setCancelable(false);
        // Cancel clears every tick, so the next time the dialog opens nothing is ticked.
        builder.setNegativeButtonText(Html.fromHtml("<font color='#323232'>取消</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clearCheckedLabels();
            }
        }).setPositiveButton(R.string.ngr_patient_action_sure, new DialogInterface.OnClickListener() {
            // The tick state is collected into checkedLabels first, because saveLabels works only
            // on that list.
            public void onClick(DialogInterface dialog, int whichButton) {
                collectCheckedLabels();
                saveLabels(dialog, isRefresh);
            }
        }).build();

        labelDialog = builder.show();
        dialogs.add(labelDialog);
        LinearLayout llAddNewLabel = (LinearLayout) textEntryView.findViewById(R.id.llAddNewLabel);
        labelListView = (ListView) textEntryView.findViewById(R.id.lvLabels);

        // Ticks are collected before leaving, so rebuildLabelList can restore them when this
        // dialog is rebuilt. addingNewLabel tells the recommended-label reply to open the
        // add-label dialog.
        llAddNewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectCheckedLabels();
                LoadingDialog.show(PatientSignMessageActivity.this);
                addingNewLabel = true;
                loadSystemLabels();
            }
        });

        // allLabels is null only if loadLocalLabels has not run; the dialog is then left with an
        // empty list.
        if (allLabels == null) {
            return;
        }
        // With no local labels, the recommended labels are offered instead. allLabels then becomes
        // the same list object as systemLabels, so their check flags are shared, and
        // usingSystemLabels makes a successful save store the ticked ones locally.
        if (allLabels.size() == 0 && systemLabels != null) {
            allLabels = systemLabels;
            usingSystemLabels = true;
        }
        // An adapter is made only when there is at least one label to show.
        if (checkedLabels != null && allLabels.size() > 0) {
            labelAdapter = new LabelCheckAdapter(this, allLabels);
            labelListView.setAdapter(labelAdapter);
        }

        // Each tap flips the tick and re-collects the names at once, so checkedLabels always
        // matches what is on screen.
        labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (allLabels.get(position).isIscheck()) {
                    allLabels.get(position).setIscheck(false);
                } else {
                    allLabels.get(position).setIscheck(true);
                }
                collectCheckedLabels();
                labelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns at once when allLabels is null or empty.
     */
    private void clearCheckedLabels() {
        if (!CollectionUtils.isNotEmpty(allLabels)) {
            return;
        }
        for (int i = 0; i < allLabels.size(); ++i) {
            allLabels.get(i).setIscheck(false);
        }
    }

    /**
     * Needs allLabels to be non-null. Each label goes into exactly one of the two lists, in
     * display order.
     */
    private void collectCheckedLabels() {
        checkedLabels.clear();
        uncheckedLabels.clear();
        for (int i = 0; i < allLabels.size(); ++i) {
            boolean isCheck = allLabels.get(i).isIscheck();
            String label = allLabels.get(i).getLabelsName();
            if (isCheck) {
                checkedLabels.add(label);
            } else {
                uncheckedLabels.add(label);
            }
        }
    }

    /**
     * More than 10 ticked labels stops the save with a toast. With none ticked, only a relation
     * with the patient is added; otherwise the patient is followed with the ticked labels. The
     * outer catch covers errors thrown before a request is sent, such as AppSession.doctorId not
     * being a number.
     */
    private void saveLabels(DialogInterface dialog, boolean needRefresh) {
        try {
            if (checkedLabels != null && checkedLabels.size() > 10) {
                ToastHelper.showText(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
                return;
            }
            if (checkedLabels.size() == 0) {
                RelationPatient relationPatient = new RelationPatient();
                relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
                relationPatient.mpiId = mpiId;
                AddRelationPatientRequest resp = new AddRelationPatientRequest(PatientSignMessageActivity.this, relationPatient);
                resp.setFailureListener(new ResponseHandler.FailureListener() {
                    @Override
                    public void processFail(int errorCode, String msg) {
                    }
                });
                resp.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseInfo) {
                        // The label dialog is closed only once the relation request has succeeded.
                        labelDialog.dismiss();
                        ToastHelper.showText(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                        followedPatients.add(patient);
                        if (needRefresh)
                            refresh();
                    }
                });
                resp.addRelationPatient();
                return;
            }
            // The ticks are collected again just before sending, so the request carries the latest
            // state.
            collectCheckedLabels();
            LoadingDialog.show(PatientSignMessageActivity.this);
            RelationDoctor relationDoctor = new RelationDoctor();
            relationDoctor.setDoctorId(Integer.parseInt(AppSession.doctorId));
            relationDoctor.setMpiId(mpiId);
            FocusOnPatientRequest request = new FocusOnPatientRequest(PatientSignMessageActivity.this, relationDoctor, checkedLabels);
            request.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {
                    ToastHelper.showText(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                    LoadingDialog.dismiss();
                }
            });
            request.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> response) {
                    LoadingDialog.dismiss();
                    EventStatistics.onEvent(PatientSignMessageActivity.this, "NRD_Label_care");
                    // The reply is checked by the same text match; any other reply leaves the
                    // loading dialog closed and does nothing else.
                    if (response.result.indexOf("\"code\":200") != -1) {
                        ToastHelper.showText(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                        followedPatients.add(patient);
                        // The recommended labels were on show, so the ticked ones are written to
                        // local storage and become the doctor's own labels.
                        if (usingSystemLabels) {
                            // 将系统标签保存到本地
                            saveLocalLabels();
                            usingSystemLabels = false;
                        }
                        if (emptyLabels) {
                            emptyLabels = false;
                        }
                        // allLabels is reloaded from the store, which clears every tick for the
                        // next patient.
                        loadLocalLabels();
                        if (needRefresh)
                            refresh();
                    }
                }
            });
            request.focusOnPatient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value is a JSON array of arrays whose first element is the label name. Example:
     * [["A",0],["B",0]] gives two unticked labels, A and B. A parse error keeps the labels read
     * before it.
     */
    private void loadLocalLabels() {
        DoctorTagStore doctorTagStore = new DoctorTagStore(getApplicationContext());
        String tags = doctorTagStore.getDoctorTag();
        Log.e("TAG", tags);
        allLabels = new ArrayList<Labels>();
        try {
            JSONArray tagArray = new JSONArray(tags);
            for (int i = 0; i < tagArray.length(); ++i) {
                JSONArray tag = tagArray.getJSONArray(i);
                Labels label = new Labels();
                String labelName = tag.getString(0);
                label.setLabelsName(labelName);
                allLabels.add(label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If no labels are stored, the recommended ones are fetched, and the flags make the dialog
        // show the recommended tab and use them.
        if (allLabels.size() == 0) {
            loadSystemLabels();
            emptyLabels = true;
            showRecommend = true;
        }
    }

    /**
     * Replaces the stored labels with only the ticked names, each written as [name, 0].
     */
    private void saveLocalLabels() {
        try {
            JSONArray tagArray = new JSONArray();
            for (int i = 0; i < checkedLabels.size(); ++i) {
                JSONArray tag = new JSONArray();
                tag.put(0, checkedLabels.get(i));
                tag.put(1, 0);
                tagArray.put(tag);
            }
            DoctorTagStore doctorTagStore = new DoctorTagStore(getApplicationContext());
            doctorTagStore.setDoctorTag(tagArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply body is a plain array of strings. systemLabels is replaced with a new list as soon
     * as a reply arrives, so a non-200 reply leaves it empty.
     */
    private void loadSystemLabels() {
        RecommendedLabelsRequest request = new RecommendedLabelsRequest(PatientSignMessageActivity.this);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                addingNewLabel = false;
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                LoadingDialog.dismiss();
                try {
                    systemLabels = new ArrayList<Labels>();
                    JSONObject obje = new JSONObject(response.result);
                    int code = obje.getInt("code");
                    if (code == 200) {
                        JSONArray array = obje.getJSONArray("body");
                        for (int i = 0; i < array.length(); ++i) {
                            Labels label = new Labels();
                            String labelName = array.getString(i);
                            label.setLabelsName(labelName);
                            systemLabels.add(label);
                        }
                        // The add-label dialog opens only when this fetch was started from the
                        // add-label row; a failed fetch clears the flag.
                        if (addingNewLabel) {
                            addingNewLabel = false;
                            showAddLabelDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.fetchRecommendedLabels();
    }

    /**
     * The chips come from systemLabels. Tapping one copies its full name into the edit box and
     * puts the cursor at the end. Cancel reopens the label dialog.
     */
    public void showAddLabelDialog() {
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.view_add_label_dialog, null);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setView(textEntryView).build();

        addLabelDialog = builder.show();
        labelEdit = (EditText) textEntryView.findViewById(R.id.etLabel);
        flowLayout = (FlowLayout) textEntryView.findViewById(R.id.flowlayout);
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                labelEdit.setText(systemLabels.get(position).getLabelsName());
                labelEdit.setSelection(labelEdit.length());
            }
        });
        cancelButton = (Button) textEntryView.findViewById(R.id.btnCancel);
        saveButton = (Button) textEntryView.findViewById(R.id.btnSave);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabelDialog.dismiss();
                labelDialog.show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewLabel(labelEdit.getText().toString());
            }
        });
        renderTagFlow();
    }

    /**
     * Nothing is drawn when there are no recommended labels. Each chip is added in systemLabels
     * order, so a chip's position is its index in that list.
     */
    private void renderTagFlow() {
        if (systemLabels == null || systemLabels.size() <= 0) {
            return;
        }
        flowLayout.removeAllViews();
        for (int i = 0; i < systemLabels.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_addlabels_text, null);
            TextView textView = (TextView) view.findViewById(R.id.lbltag);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            String text = systemLabels.get(i).getLabelsName();
            // Names of 7 or more characters are cut to the first 6 plus "...". Example: an
            // 8-character name shows as 6 characters plus the dots, 9 in all, which is within the
            // 10-character filter.
            if (text.length() >= 7) {
                text = text.substring(0, 6) + "...";
            }
            textView.setText(text);
            flowLayout.addView(view);
        }
    }

    /**
     * A name must be non-empty and at most 15 characters long. A name already stored shows a toast
     * and goes back to the label dialog. Otherwise the name goes first in the stored array and
     * first among the ticked labels, and the label dialog is rebuilt.
     */
    public void addNewLabel(String label) {
        if (StringUtils.isEmpty(label)) {
            ToastHelper.showResource(R.string.ngr_patient_label_cannot_be_null, Toast.LENGTH_SHORT);
            return;
        }
        if (label.length() > 15) {
            ToastHelper.showText(getResources().getString(R.string.ngr_patient_addnewtag_dosavetoast), Toast.LENGTH_SHORT);
            return;
        }
        DoctorTagStore doctorTagStort = new DoctorTagStore(getApplicationContext());
        String tags = doctorTagStort.getDoctorTag();
        Log.e("TAG", tags);
        try {
            JSONArray tagArray = new JSONArray();
            JSONArray tag = new JSONArray();
            boolean duplicated = false;
            boolean beAddedByEmpty = false; // 是否在之前数据库标签为空的情况下添加的
            // With an empty store, nothing is written into tagArray here; only the emptyLabels
            // branch below can add the new label.
            if (StringUtils.isEmpty(tags)) {
                beAddedByEmpty = true;
            } else {
                JSONArray tagArrayOnLine = new JSONArray(tags);
                for (int i = 0; i < tagArrayOnLine.length(); ++i) {
                    tag = tagArrayOnLine.getJSONArray(i);
                    String labelName = tag.getString(0);
                    if (label.equals(labelName)) {
                        duplicated = true;
                        break;
                    }
                }
                if (duplicated) {
                    ToastHelper.showText(getResources().getString(R.string.ngr_patient_addnewtag_existtoast), Toast.LENGTH_SHORT);
                    addLabelDialog.dismiss();
                    rebuildLabelList();
                    showLabelDialog(patient, new ImageView(this), false);
                    return;
                }
                tag = new JSONArray();
                Log.e("TAG", label);
                // The new pair is put ahead of the existing ones. Example: stored [["A",0]] plus B
                // gives [["B",0],["A",0]].
                tag.put(0, label);
                tag.put(1, 0);
                tagArray.put(tag);
                for (int i = 0; i < tagArrayOnLine.length(); ++i) {
                    tagArray.put(tagArrayOnLine.get(i));
                }
            }

            // When the recommended labels are in use, the name is also checked against the ticked
            // recommended names, since those are not in the store yet.
            if (emptyLabels) {
                duplicated = false;
                for (int i = 0; i < checkedLabels.size(); ++i) {
                    String labelName = checkedLabels.get(i);
                    if (label.equals(labelName)) {
                        duplicated = true;
                    }
                }
                if (duplicated) {
                    ToastHelper.showText(getResources().getString(R.string.ngr_patient_addnewtag_existtoast), Toast.LENGTH_SHORT);
                    addLabelDialog.dismiss();
                    rebuildLabelList();
                    showLabelDialog(patient, new ImageView(this), false);
                    return;
                }
                // In this case tag is still the empty array made at the start, so the new pair is
                // built in it.
                if (beAddedByEmpty) {
                    tag.put(0, label);
                    tag.put(1, 0);
                    tagArray.put(tag);
                }
            }

            // 保存到本地
            DoctorTagStore doctorTagStore = new DoctorTagStore(getApplicationContext());
            doctorTagStore.setDoctorTag(tagArray.toString());

            // The new label is put in front of the earlier ticks. Going over 10 only warns here;
            // saveLabels blocks the save later.
            showRecommend = false;
            ArrayList<String> tempList = new ArrayList<String>();
            tempList.add(label);
            tempList.addAll(checkedLabels);
            checkedLabels = tempList;
            if (checkedLabels.size() > 10) {
                ToastHelper.showText(getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
            }

            addLabelDialog.dismiss();
            // rebuildLabelList clears the freshly reloaded allLabels and refills it from the tick
            // lists, so the dialog shows the ticked labels (new one first), then the unticked
            // ones.
            reloadAllLabels();
            rebuildLabelList();
            showLabelDialog(patient, new ImageView(this), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored labels the same way as loadLocalLabels, but with no fallback to the
     * recommended labels when the store is empty.
     */
    private void reloadAllLabels() {
        DoctorTagStore doctorTagStore = new DoctorTagStore(getApplicationContext());
        String tags = doctorTagStore.getDoctorTag();
        Log.e("TAG", tags);
        allLabels = new ArrayList<Labels>();
        try {
            JSONArray tagArray = new JSONArray(tags);
            for (int i = 0; i < tagArray.length(); ++i) {
                JSONArray tag = tagArray.getJSONArray(i);
                Labels label = new Labels();
                String labelName = tag.getString(0);
                label.setLabelsName(labelName);
                allLabels.add(label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the dialog list from the saved tick state: ticked names first with their ticks on,
     * then the unticked names.
     */
    private void rebuildLabelList() {
        allLabels.clear();
        for (int i = 0; i < checkedLabels.size(); ++i) {
            Labels label = new Labels();
            label.setIscheck(true);
            label.setLabelsName(checkedLabels.get(i));
            allLabels.add(label);
        }
        // When the recommended labels are in use, only the ticked ones are kept and the unticked
        // recommendations are dropped.
        if (emptyLabels) {
            return;
        }
        for (int i = 0; i < uncheckedLabels.size(); ++i) {
            Labels label = new Labels();
            label.setIscheck(false);
            label.setLabelsName(uncheckedLabels.get(i));
            allLabels.add(label);
        }
    }

    /**
     * EventBus calls this on the main thread for every posted InformRefreshEvent while the
     * activity is registered, and it reloads the list from the first page.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        refresh();
    }
}
