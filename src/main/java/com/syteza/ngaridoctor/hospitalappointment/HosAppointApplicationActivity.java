/*
 * Screen on which the logged-in doctor fills in and submits a referral (transfer) of a patient to
 * a target doctor. onCreate reads the target doctor, patient, requested time, clinic type and an
 * optional forwarded transfer from the Intent, fills the views, then registers for sticky EventBus
 * events that can later replace the patient, the doctor or the list of circulated doctors.
 * submitTransfer checks the form and builds the shared mTransfer. When no circulated-doctor
 * entries remain it calls sendTransferRequest at once; otherwise it starts picture uploads, and
 * the List<Otherdoc> event handler is the path that calls sendTransferRequest. clinicType 1 goes
 * through CreateTransferAction; any other value goes through RequestTransferClinicTask and may
 * attach a trigger rule loaded from the server.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultSetDetailTask;
import com.syteza.ngaridoctor.action.CreateTransferAction;
import com.syteza.ngaridoctor.action.RequestTransferClinicTask;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.transfer.AddDocListFragment;
import com.syteza.ngaridoctor.transfer.CreateTransferBridgeActivity;
import com.syteza.ngaridoctor.transfer.FirstStepDiagnosisActivity;
import com.syteza.ngaridoctor.transfer.SelectPatientActivity;
import com.syteza.ngaridoctor.transfer.TransferChooseDateFragment;
import com.syteza.ngaridoctor.transfer.TransferListDialog;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this screen with ARouter under this path, so other modules can open it by path instead
 * of by class.
 */
@Route(path = "/hosappoint/hosappointapply")
/**
 * 医院转诊类
 */
public class HosAppointApplicationActivity extends SysFragmentActivity implements View.OnTouchListener, ResultCallback {

    private SysEditText edtpatientcondition;
    private String patientCondition;
    private String leaveMess;
    private LinearLayout llmodify;
    private AppointSourceEvent mEvent;
    /**
     * Filled only by loadTransferStatus, from the body of the consult-setting response.
     */
    private int transferStatus;
    private TransferPatient mTansferPatient;
    private AddDocListFragment mDocListFragment;
    private Transfer mTransfer;
    private List<Otherdoc> otherDocList;
    private List<AppointRecord> appointRecords;
    private TextView lblsign;
    private TagFlowLayout lltag;
    /**
     * Stays null until loadTargetDoctorInfo succeeds, and that runs only when clinicType is not 1;
     * while null, no trigger picker opens and no trigger check is made on submit.
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;
    private LinearLayout llfirstdiagnosis;
    private TextView tvprimaryssuggest;
    private ImageButton expand_collapse;
    private TextView expandable_text;
    private LinearLayout tvNotice;
    /**
     * Set by the text watcher when the condition text is as tall as the box's inner height;
     * onTouch reads it to decide whether the scroll parent may steal touches.
     */
    private boolean needDisallowIntercept;
    /**
     * Built once from targetDoctorInfo.triggerList, in the same order, so a position in the dialog
     * is also an index into triggerList.
     */
    ArrayList<String> triggerRules;
    TextView tvSelectedType;
    /**
     * Null until the user picks a rule; submitTransfer requires it only when the server marks
     * triggers as open and displayed.
     */
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;
    Dialog mDialog;
    private TextView lblcenter;
    private ImageView iv_top_right;
    private LinearLayout llback;
    private LinearLayout llDocInfo;
    private TextView lblage;
    private LinearLayout llPatientSex;
    private LinearLayout ll_choosePatient;
    private LinearLayout llchoose;
    private LinearLayout llPatientInfo;
    private Button btn_save;
    private TextView ta_Docname;
    private TextView ta_DocLevel;
    private TextView ta_Doctype;
    private TextView ta_DocHos;
    private ImageView iv_Doc;
    private ImageView imgsex;
    private ImageView iv_iPatient;
    private TextView tv_patientName;
    private TextView tv_patientType;
    private final int maxCount = 5;
    // 转诊所要转入的医生对象
    private Doctor doctor = null;
    //时间选项
    private String time = "";
    // 转诊的患者信息
    private Patient patient = null;
    private boolean needRefresh = false;
    /**
     * This field and accompanyFlag are never changed in this class and are copied into the
     * transfer as they stand.
     */
    private int insuFlag = 0;
    private boolean accompanyFlag = false;
    /**
     * 1 selects the plain referral path; any other value selects the clinic path with a follow-up
     * plan and trigger rules.
     */
    private int clinicType = 1;//门诊类型
    private int transferType = 4;
    private int emergency = 0;
    private String patientType = "1";
    /**
     * Entries shown by the doctor-list fragment; an entry with plusFlag set is the add button, not
     * a doctor.
     */
    private List<DocTransferBean> docTransferList = new ArrayList<DocTransferBean>(); // 传阅医生名单
    /**
     * Number of real doctor entries in docTransferList, with the add button taken out; zero means
     * the request can be sent without uploading.
     */
    private int remainingDocCount = 0;//待上传的转诊医生模块数量
    private int lastStatus = 0;
    private int doctorId = 0;
    private List<ProTitle> catalogs3 = null;
    /**
     * Not changed anywhere in this class, so tapping the patient row always opens patient
     * selection.
     */
    private boolean CanSelectPatient = true;//是否可以选择患者

    /**
     * Because super is not called, neither view nor fragment state goes into the bundle, so a
     * recreated screen is rebuilt only from the Intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the session already holds a logged-in user with a doctor profile; any missing
        // link in this chain throws.
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        setContentView(R.layout.ngr_appoint_activity_hosappoint_apply);
        Intent intent = getIntent();
        //获取转诊申请时间
        time = intent.getStringExtra("time");
        clinicType = intent.getIntExtra("clinictype", 1);
        // Callers that pass a clinictype other than 1 must also pass this extra, because
        // loadTargetDoctorInfo reads its admissionDoctor and isCloud.
        mEvent = (AppointSourceEvent) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        // 获取转诊的医生信息
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        // 获取转诊的患者信息
        patient = (Patient) intent.getSerializableExtra("patient");
        //传阅者转诊时获取传阅的患者信息
        mTansferPatient = (TransferPatient) intent.getSerializableExtra("transferandpatient");
        // Unchecked cast of a serialized list; null when the extra is absent, and
        // fillDocTransferList then adds nothing.
        otherDocList = (List<Otherdoc>) intent.getSerializableExtra("docList");
        transferType = intent.getIntExtra("transferType", 4);
        // The fragment must be declared in the layout under this id; registering this activity as
        // listener is what routes list changes into onResult.
        mDocListFragment = (AddDocListFragment) getSupportFragmentManager().findFragmentById(R.id.doc_fragment);
        mDocListFragment.setListener(this);
        // 初始化界面
        initViews();
        refreshPatientInfo();
        refreshDoctorInfo();
        fillDocTransferList();
        // A forwarded transfer overrides any patient extra and pre-fills the condition text, so
        // the patient view is refreshed a second time.
        if (mTansferPatient != null) {
            patient = mTansferPatient.patient;
            refreshPatientInfo();
            // This local shadows the field; the mTransfer field stays null until submitTransfer
            // builds a new one.
            Transfer mTransfer = mTansferPatient.transfer;
            edtpatientcondition.setText(mTransfer.getPatientCondition());
        }
        // Registered only after the views are set up, because sticky Patient, String or List
        // events already posted are delivered at once and their handlers update views.
        EventBus.getDefault().registerSticky(this);
        // Trigger rules matter only on the clinic path, so the request is skipped for clinicType
        // 1.
        if (clinicType != 1) {
            loadTargetDoctorInfo();
        }
    }

    private void loadTargetDoctorInfo() {
        GetTargetDoctorInfo request = new GetTargetDoctorInfo();
        // The target doctor's id is sent as a string made by appending an empty string.
        request.doctrerId = mEvent.admissionDoctor.getDoctorId() + "";
        // Cloud appointments ask for remote outpatient rules, others for ordinary outpatient
        // rules.
        request.triggerType = mEvent.isCloud ? "remoteOutpatientTransfer" : "outpatientTransfer";
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) result;
                // The type picker appears only when the server both displays and opens triggers;
                // on failure nothing happens, the picker stays hidden and targetDoctorInfo stays
                // null.
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    findViewById(R.id.layout_select_patientType).setVisibility(View.VISIBLE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String tip) {
            }
        });
    }

    /**
     * Does nothing until target doctor info has loaded.
     */
    private void pickTriggerRule() {
        if (targetDoctorInfo == null)
            return;
        // Rule strings are built only on the first call with a non-empty triggerList; if the list
        // is empty, triggerRules stays null and no dialog is shown.
        if (triggerRules == null && CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
            triggerRules = new ArrayList<>();
            int size = targetDoctorInfo.triggerList.size();
            for (int i = 0; i < size; i++) {
                GetTargetDoctorInfoResponse.TriggerListEntity entity = targetDoctorInfo.triggerList.get(i);
                triggerRules.add(entity.getRuleString());
            }
        }
        if (triggerRules != null)
            showTriggerDialog(triggerRules);
    }

    private void showTriggerDialog(ArrayList<String> triggerRules) {
        TransferListDialog dialog = new TransferListDialog();
        mDialog = dialog.showListDialog(targetDoctorInfo.tipText, getActivity(), triggerRules, new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object o) {
                // The adapter passes the tapped rule string; only its position is used to look up
                // the trigger entity.
                selectTrigger(v, position, (String) o);
            }

            public void selectTrigger(View view, int position, String trigger) {
                mDialog.dismiss();
                // Works because triggerRules was filled from triggerList in the same order, so
                // index 2 in the dialog is triggerList.get(2).
                selectedTrigger = targetDoctorInfo.triggerList.get(position);
                tvSelectedType.setText(selectedTrigger.getRuleString());

            }

        });
        mDialog.show();
    }

    /**
     * Wraps each Otherdoc from the Intent as a plain entry with no add flag and no picture and
     * hands them to the fragment; docTransferList itself changes only through onResult or the
     * List<Otherdoc> event.
     */
    private void fillDocTransferList() {
        if (otherDocList != null) {
            List<DocTransferBean> mTansferBeans = new ArrayList<>();
            for (int i = 0, sizei = otherDocList.size(); i < sizei; i++) {
                DocTransferBean docTransferBean = new DocTransferBean();
                docTransferBean.plusFlag = false;
                docTransferBean.picPath = null;
                docTransferBean.otherDoc = otherDocList.get(i);
                mTansferBeans.add(docTransferBean);
            }
            mDocListFragment.addItems(mTansferBeans);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops sticky and posted events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread when a Patient is posted, for example after patient selection; it
     * replaces the patient, keeps its type and redraws the patient block.
     */
    public void onEventMainThread(Patient patient) {
        this.patient = patient;
        // Reads from the event object, so a null event would throw here.
        patientType = this.patient.getPatientType();
        refreshPatientInfo();
    }

    /**
     * EventBus picks this handler by the event's type; a null or empty list is ignored, so no
     * request is sent.
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(List<Otherdoc> otherDocList) {
        if (!CollectionUtils.isNotEmpty(otherDocList)) {
            return;
        }
        // Requires submitTransfer to have built mTransfer first, since sendTransferRequest sends
        // whatever mTransfer holds together with this list.
        this.otherDocList = otherDocList;
        // The bean list is rebuilt from the received doctors with no add entry and no pictures,
        // replacing what the fragment reported.
        docTransferList = new ArrayList<DocTransferBean>();
        for (int i = 0; i < otherDocList.size(); i++) {
            DocTransferBean docTransferBean = new DocTransferBean();
            docTransferBean.picPath = null;
            docTransferBean.plusFlag = false;
            docTransferBean.otherDoc = otherDocList.get(i);
            docTransferList.add(docTransferBean);
        }
        sendTransferRequest();
    }

    /* 自定义加载框消失监听 */
    public void onEventMainThread(LoadingDialog.LoadingCancelEvent event) {
        // When the loading dialog is cancelled, pending picture uploads are cancelled as well.
        PublicTagView.cancelUploads();
    }

    /**
     * Expects JSON with clinictype, time, finishactivity and doctor; keys are read in that order,
     * so if doctor is missing, clinicType and time are already changed before the JSONException is
     * caught and the doctor view is not refreshed.
     */
    public void onEventMainThread(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            clinicType = jsonObject.getInt("clinictype");
            time = jsonObject.getString("time");
            Boolean finishactivity = jsonObject.getBoolean("finishactivity");
            doctor = (Doctor) JsonUtils.fromJson(jsonObject.getString("doctor"), Doctor.class);
            refreshDoctorInfo();
            // getBoolean returns a primitive, so the null test never holds; false keeps this
            // screen open, true clears it from the top.
            if (finishactivity != null && !finishactivity) {
                return;
            }
            clearThisTopActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        tvSelectedType = (TextView) this.findViewById(R.id.tv_selected_type);
        tvprimaryssuggest = (TextView) this.findViewById(R.id.tv_primaryssuggest);
        // Starts with the default diagnosis text; the tag holds the diagnosis code sent on submit
        // and is replaced together with the text in onActivityResult.
        tvprimaryssuggest.setText(this.getResources().getString(R.string.ngr_appoint_unclear_check));
        tvprimaryssuggest.setTag("Z03.900");
        llfirstdiagnosis = (LinearLayout) this.findViewById(R.id.ll_firstdiagnosis);
        lltag = (TagFlowLayout) this.findViewById(R.id.lltag);
        lblsign = (TextView) this.findViewById(R.id.lblsign);
        llmodify = (LinearLayout) this.findViewById(R.id.llmodify);
        edtpatientcondition = (SysEditText) this.findViewById(R.id.edtpatientcondition);
        // Caps the condition at 500 characters and shows the counter.
        edtpatientcondition.setMaxLength(500);
        edtpatientcondition.setMaxLengthShow(true);
        edtpatientcondition.setOnTouchListener(this);
        // The watcher is attached only after the first layout pass, when getLayout no longer
        // returns null; the listener removes itself so only one watcher is added.
        edtpatientcondition.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                edtpatientcondition.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                edtpatientcondition.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Compares the text height with the box's inner height; for example, a
                        // measured height of 300 with 20 padding top and bottom gives 260, and
                        // text 260 or taller sets needDisallowIntercept.
                        float textHeight = edtpatientcondition.getLayout().getHeight();
                        //EditText的高度=测量高度-上边距-下边距
                        float editHeight = (float) edtpatientcondition.getMeasuredHeight() - edtpatientcondition.getPaddingBottom() - edtpatientcondition.getPaddingTop();
                        if (textHeight >= editHeight) {
                            needDisallowIntercept = true;
                        } else {
                            needDisallowIntercept = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });
        iv_Doc = (ImageView) this.findViewById(R.id.iv_Doc);
        ta_Docname = (TextView) this.findViewById(R.id.ta_Docname);
        ta_DocLevel = (TextView) this.findViewById(R.id.ta_DocLevel);
        ta_Doctype = (TextView) this.findViewById(R.id.ta_Doctype);
        ta_DocHos = (TextView) this.findViewById(R.id.ta_DocHos);
        lblcenter = (TextView) this.findViewById(R.id.lblcenter);
        iv_top_right = (ImageView) this.findViewById(R.id.iv_top_right);
        imgsex = (ImageView) this.findViewById(R.id.imgsex);
        llPatientSex = (LinearLayout) this.findViewById(R.id.llPatientSex);
        lblage = (TextView) this.findViewById(R.id.lblage);
        lblcenter.setText(getString(R.string.ngr_appoint_hosappoint_apply));
        iv_top_right.setVisibility(View.GONE);
        llback = (LinearLayout) this.findViewById(R.id.llback);
        llDocInfo = (LinearLayout) this.findViewById(R.id.llDocInfo);
        ll_choosePatient = (LinearLayout) this.findViewById(R.id.ll_choosePatient);
        btn_save = (Button) this.findViewById(R.id.btn_save);
        llchoose = (LinearLayout) this.findViewById(R.id.llchoose);
        llPatientInfo = (LinearLayout) this.findViewById(R.id.llPatientInfo);
        tv_patientName = (TextView) this.findViewById(R.id.tv_patientName);
        tv_patientType = (TextView) this.findViewById(R.id.tv_patientType);
        iv_iPatient = (ImageView) this.findViewById(R.id.iv_iPatient);
        expandable_text = (TextView) this.findViewById(R.id.expandable_text);
        expand_collapse = (ImageButton) this.findViewById(R.id.expand_collapse);
        tvNotice = (LinearLayout) this.findViewById(R.id.tv_Notice);
        // These ids are the clicks dispatched to onClick below.
        setClickableItems(new int[]{R.id.llback, R.id.ll_choosePatient, R.id.ll_firstdiagnosis, R.id.btn_save, R.id.iv_Doc, R.id.llmodify, R.id.tv_Notice, R.id.layout_select_patientType});
        // Needs doctor, which onCreate reads before calling initViews; it also sets the default
        // time.
        loadTransferStatus();
    }

    /**
     * 刷新患者信息
     */
    private void refreshPatientInfo() {

        // A null patient leaves the choose-patient prompt visible.
        if (patient != null) {
            // When the id card is missing, the patient is fetched by mpiId and only the id card is
            // copied back into the same object; the fetch is asynchronous and failures are
            // ignored, so the card may still be empty at submit.
            if (StringUtils.isEmpty(patient.getIdcard())) {
                //加载患者，通过mpiid
                PatientService_GetPatientByMpiId mPatientService_GetPatientByMpiId = new PatientService_GetPatientByMpiId();
                mPatientService_GetPatientByMpiId.mpiid = patient.getMpiId();
                JsonHttpUtil.postRequest(mPatientService_GetPatientByMpiId, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        try {
                            patient.setIdcard(((Patient) result).getIdcard());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String tip) {
                    }
                });
            }
            llchoose.setVisibility(View.GONE);
            llPatientInfo.setVisibility(View.VISIBLE);
            tv_patientName.setText(patient.getPatientName());
            tv_patientType.setText(patient.getPatientTypeText());
            // Birthday must be yyyy-MM-dd; a missing or bad value is caught and the age label
            // keeps its previous text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String ageString = DateUtils.calculateAge(sdf.parse(patient.getBirthday()));
                lblage.setText(ageString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (patient.getSignFlag()) {
                lblsign.setVisibility(View.VISIBLE);
            } else {
                lblsign.setVisibility(View.GONE);
            }

            // Old tags are removed first so repeated refreshes do not stack duplicates.
            lltag.removeAllViews();
            PublicTagView.showBlueLineTags(lltag, patient.getLabelNames());
            PatientAvatarLoader.loadPatientAvatar(this, patient, iv_iPatient);
            // Sex "1" sets the boy icon and background; any other value changes only the container
            // background and leaves the icon as it was.
            if ("1".equals(patient.getPatientSex())) {
                imgsex.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
                llPatientSex.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
            } else {
                llPatientSex.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadTransferStatus() {
        // With no target doctor, neither the status request nor the default time is applied.
        if (doctor == null) {
            return;
        }
        ConsultSetDetailTask consultSetDetailTask = new ConsultSetDetailTask(this, doctor.getDoctorId());
        consultSetDetailTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
            }
        });
        consultSetDetailTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The response is parsed only if its raw text contains a 200 code; otherwise
                // transferStatus keeps its value.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        LogUtils.e(responseInfo.result);
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONObject bodyObject = jsonObject.getJSONObject("body");
                        transferStatus = bodyObject.getInt("transferStatus");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        consultSetDetailTask.sendRequest();

        // Any empty time gets a fixed default option, so once a doctor is present the empty-time
        // check in submitTransfer can only trigger if a later String event sets time to empty.
        if(StringUtils.isEmpty(time)){

            time = "3天内";

        }
    }

    /**
     * 刷新医生信息
     */
    private void refreshDoctorInfo() {
        //医生信息为空则不刷新
        if (doctor == null) {
            // Without a doctor the doctor card keeps its layout defaults.
            return;
        }
        ta_Docname.setText(doctor.getName());
        ta_DocLevel.setText(doctor.getProTitleText());

        //设置科室
        String department = doctor.getDepartmentText();
        ta_Doctype.setText(department);
        //设置医院
        ta_DocHos.setText(doctor.getOrganText());

        DoctorUtils.displayAvatar(doctor, iv_Doc);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            confirmQuit();

        } else if (id == R.id.ll_choosePatient) {
            // CanSelectPatient never changes here, so this always opens selection.
            if (CanSelectPatient) {
                gotoSelectPatient();
            }

        } else if (id == R.id.ll_firstdiagnosis) {
            // Request code 11; onActivityResult does not check the code, so any OK result is read
            // as a diagnosis.
            FirstStepDiagnosisActivity.startForResult(this, 11, this.getResources().getString(R.string.ngr_appoint_unclear_check));

        } else if (id == R.id.tv_Notice) {
            showNoticeDetail();

        } else if (id == R.id.btn_save) {
            submitTransfer();

        } else if (id == R.id.iv_Doc) {
            // 点击医生头像不做处理

        } else if (id == R.id.layout_select_patientType) {
            pickTriggerRule();

        }
    }


    /**
     * 系统返回键被点击时，是否退出当前界面
     */
    private void confirmQuit() {
        ConfirmDialog.AlertDialogBuilder adb = new ConfirmDialog.AlertDialogBuilder(this);
        adb.setMessage(this.getString(R.string.ngr_appoint_followup_shouldback));
        adb.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();

            }
        });
        adb.setNegativeButton(getString(R.string.ngr_appoint_keep_write), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        final ConfirmDialog dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Button colours are set when the dialog is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(HosAppointApplicationActivity.this, R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(HosAppointApplicationActivity.this, R.color.textColorBlue));
            }
        });
        dialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the quit prompt, so the activity is not finished until
        // the user confirms.
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
            // 提示确认是否退出
            confirmQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 前往选择/添加患者
     */
    private void gotoSelectPatient() {
        // Returns no result; the chosen patient comes back as a posted Patient event.
        Intent intent = new Intent(this, SelectPatientActivity.class);
        startActivity(intent);
    }

    /**
     * 发起转诊
     */
    private void submitTransfer() {
        // 无转入医生信息
        if (this.doctor == null) {
            return;
        }
        // 未填写初步诊断时提示
        String priDiag = tvprimaryssuggest.getText().toString().trim();
        // The tag is set in initViews, so it is never null here.
        String diaCode = tvprimaryssuggest.getTag().toString();
        if (StringUtils.isEmpty(priDiag)) {
            ToastHelper.show(this.getString(R.string.ngr_appoint_tranfser_qingxianchubuzhenduan), Toast.LENGTH_SHORT);
            return;
        }
        patientCondition = edtpatientcondition.getText().toString();
        if (StringUtils.isEmpty(time)) {
            ToastHelper.show(this.getString(R.string.ngr_appoint_hosappoint_pleasechooseapplytime), Toast.LENGTH_SHORT);
            return;
        }

        if (patient == null) {
            ConfirmDialog.AlertDialogBuilder adb = new ConfirmDialog.AlertDialogBuilder(this)
                    .setMessage(this.getString(R.string.ngr_appoint_hosappoint_pleasechoosepatient)).setPositiveButton(getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoSelectPatient();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            ConfirmDialog dialog = adb.create();
            dialog.show();
            return;
        }
        if (StringUtils.isEmpty(patientCondition)) {
            edtpatientcondition.requestFocus();
            //弹出软键盘
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            ToastHelper.show(this.getString(R.string.ngr_appoint_zhuanzhen_bingqingzhaiyao), Toast.LENGTH_SHORT);
            return;
        }
        // A new Transfer is built on every submit, replacing any earlier one that the event
        // handlers could still send.
        mTransfer = new Transfer();
        mTransfer.setMpiId(patient.getMpiId());
        mTransfer.setEmergency(emergency);
        // Requester fields come from the session's doctor, target fields from the doctor shown on
        // the card.
        mTransfer.setRequestDoctor(AppSession.doctor.doctorId);
        mTransfer.setRequestOrgan(AppSession.doctor.getOrgan());
        mTransfer.setRequestDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
        mTransfer.setTargetOrgan(doctor.getOrgan());
        mTransfer.setTargetDepart(doctor.getDepartment());
        mTransfer.setTargetDoctor(doctor.getDoctorId());
        mTransfer.setDiagianName(priDiag);
        mTransfer.setDiagianCode(diaCode);
        mTransfer.setPatientCondition(patientCondition);
        mTransfer.setLeaveMess(leaveMess);
        mTransfer.setPatientRequire(time);
        mTransfer.setAccompanyFlag(accompanyFlag);
        mTransfer.setInsuFlag(insuFlag);
        mTransfer.setAnswerTel(patient.getMobile());
        appointRecords = new ArrayList<AppointRecord>();
        mTransfer.setTransferType(transferType);
        // The plain path uses appointPath 7; the clinic path below switches to 4 and asks for a
        // follow-up plan.
        mTransfer.appointClient = 1;
        mTransfer.appointPath = 7;
        if (clinicType != 1) {
            mTransfer.appointPath = 4;
            mTransfer.ifCreateFollowPlan = true;
            // A trigger is required only when the server both opens and displays triggers;
            // otherwise applyTriggerToTransfer may fill in the default.
            if (targetDoctorInfo != null && (targetDoctorInfo.isOpen && targetDoctorInfo.disPlay) && selectedTrigger == null) {
                ToastHelper.showShort("请选择符合患者的情况");
                return;
            }
            mTransfer.setTransferResultType(transferType);
            if (targetDoctorInfo != null) {
                applyTriggerToTransfer(mTransfer, targetDoctorInfo, selectedTrigger);
            }
        }
        // Cleared so a direct send carries no circulated doctors; after uploads, the
        // List<Otherdoc> handler replaces it.
        otherDocList = new ArrayList<Otherdoc>();
        Log.e("mModuleListIndex", "" + remainingDocCount);
        // Recounted at submit; for example, entries [doctor, doctor, add] give 3 minus 1, so 2 and
        // uploads start, while [add] alone gives 0 and the request is sent at once.
        recountRemainingDocs();
        if (remainingDocCount == 0) {
            sendTransferRequest();
        } else {
            // The target doctor id is unboxed to int for the upload call.
            PublicTagView.uploadPictures(docTransferList, this, doctor.getDoctorId().intValue());
        }
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        AddDocListFragment.TransferDocListParam param = null;
        if (fragment.getClass() == AddDocListFragment.class) {
            param = new AddDocListFragment.TransferDocListParam();
            param.setLayoutId(R.layout.ngr_appoint_fragment_transfer_doc_list);
            param.setDoctor(null);
        }
        return param;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK the data Intent must be non-null; the diagnosis text and its code replace
        // the defaults together.
        if (resultCode == Activity.RESULT_OK) {

            String zhenduan = data.getStringExtra("zhenduan");
            String classCode = data.getStringExtra("classCode");
            tvprimaryssuggest.setText(zhenduan);
            tvprimaryssuggest.setTag(classCode);
        }
    }

    @Override
    public void handle(View view, Object param) {
    }


    @Override
    public void onResult(Object data) {
        if (data != null) {
            docTransferList = (List<DocTransferBean>) data;
        }
        recountRemainingDocs();
    }

    /**
     * 根据当前列表重新统计待上传的模块数目
     */
    private void recountRemainingDocs() {
        if (docTransferList != null) {
            remainingDocCount = docTransferList.size();
            for (int i = 0; i < docTransferList.size(); i++) {
                DocTransferBean docTransferBean = docTransferList.get(i);
                // 如果是一个加号，则跳出循环
                if (docTransferBean.plusFlag) {
                    remainingDocCount--;
                    break;
                }
            }
        } else {
            remainingDocCount = 0;
        }
    }

    /** 发送门诊转诊请求 */
    private void sendTransferRequest() {
        // The loading dialog stays up until a callback dismisses it.
        LoadingDialog.show(this, this.getString(R.string.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
        if (clinicType == 1) {
            // The plain path uses sendRequest, the clinic path execute; both share submitCallback
            // for success and only dismiss the dialog on failure.
            CreateTransferAction createAction = new CreateTransferAction(this, mTransfer, otherDocList);
            createAction.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {
                    LoadingDialog.dismiss();
                }
            });
            createAction.setSuccessListener(submitCallback);
            createAction.sendRequest();
        } else {
            RequestTransferClinicTask clinicTask = new RequestTransferClinicTask(this, mTransfer, otherDocList, appointRecords);
            clinicTask.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {
                    LoadingDialog.dismiss();
                }
            });
            clinicTask.setSuccessListener(submitCallback);
            clinicTask.execute();
        }
    }

    /**
     * Shared by both send paths; it dismisses the loading dialog before parsing, so a malformed
     * response does not leave the dialog open.
     */
    private ResponseHandler.SuccessListener submitCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                LoadingDialog.dismiss();
                JSONObject joResult = new JSONObject(responseInfo.result);
                int code = joResult.getInt("code");
                if (code == 200) {
                    // On success the sticky close-bridge event is dropped and a clear-top event is
                    // posted before moving on to the detail screen.
                    EventBus.getDefault().removeStickyEvent(CreateTransferBridgeActivity.CloseBridgeEvent.class);
                    EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                    ToastHelper.show(HosAppointApplicationActivity.this.getString(R.string.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                    ObjectMapper mapper = Config.jsonMapper;
                    try {
                        // The response body must be the new record id as a number; if reading it
                        // fails, the detail screen is not opened but the finally block still
                        // closes this screen and records the success event.
                        int recordId = Integer.valueOf(mapper.readValue(responseInfo.result, BaseResponseBody.class).getBody());
                        ActivityStack.finishBefore(HosAppointActivity.class);
                        HosAppointDetailActivity.launch(getActivity(),
                                recordId,
                                false, "",
                                null,
                                1,
                                false,
                                transferType);

                        ActivityStack.finishInstances(HosAppointDetailActivity.class);
                        EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } finally {
                        finish();
                        EventStatistics.recordEvent(HosAppointApplicationActivity.this, "NRD_Referral_success");
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Codes of 600 or more show the server's message in a dialog; any other
                    // non-200 code shows a generic toast.
                    if (jsonObject.getInt("code") >= 600) {
                        ConfirmDialog.showMessage(HosAppointApplicationActivity.this, jsonObject.getString("msg"), new DialogClickListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                    } else {
                        ToastHelper.show("发起转诊失败，请稍后再试", Toast.LENGTH_SHORT);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void showNoticeDetail() {
        // The layout is null before the first layout pass, in which case nothing opens.
        Layout layout = expandable_text.getLayout();
        if (tvNotice.getVisibility() == View.VISIBLE && layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Opens the full notice only if the last line is ellipsized; for example, a 3-line
                // layout whose line index 2 has 10 ellipsized characters is cut off.
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    ARouter.getInstance().build("/appoint/hospitaltip").withString("text", expandable_text.getText().toString()).navigation(getActivity());
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the text fills the box, the parent is told not to intercept, so dragging scrolls
        // the text instead of the page.
        if (needDisallowIntercept) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Allow the parent to intercept touch events again.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning false leaves normal touch handling to the edit box.
        return false;
    }


    /**
     * Only acts when triggers are open: with no choice, or a choice with id 0, it uses the default
     * when one exists; otherwise it uses the chosen id. If nothing is chosen and there is no
     * default, triggerId is left unchanged; if the chosen id is 0 and there is no default, it is
     * set to 0.
     */
    public static void applyTriggerToTransfer(Transfer transfer, GetTargetDoctorInfoResponse targetDoctorInfo, GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {
        if (targetDoctorInfo.isOpen) {
            if ((selectedTrigger == null || selectedTrigger.getTriggerId() == 0) && targetDoctorInfo.haveDefaultTrigger)
                transfer.triggerId = targetDoctorInfo.defaultTriggerId;
            else if (selectedTrigger != null)
                transfer.triggerId = selectedTrigger.getTriggerId();
        }
    }
}
