/*
 * Shows the detail screen for one consultation, identified by the "ConsultId" intent extra, and
 * drives the doctor's actions on it. loadDetail is the hub: it fetches the consult, patient,
 * executing doctor, leave messages and attached documents, fills the views, then calls
 * updateOptions to swap an options fragment into flOptions based on status, team flag and request
 * mode. onCreate, EventBus refresh events, agreeConsult and endConsult all re-run loadDetail.
 * Phone consultations run showCallOptions, then agreeConsult and callPatient, then startPolling
 * and listenPhoneState, while checkPhoneEnded asks the server for call records and offers to end.
 * Flags for each consult live in PreferenceHelper under keys built from consultId, and public
 * fields expose state to the option fragments.
 */
package com.syteza.ngaridoctor.inquire;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.dialog.ProgressDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.CallRecordCountRequest;
import com.syteza.ngaridoctor.action.ChatExistenceRequest;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.action.ConsultReloadRequest;
import com.syteza.ngaridoctor.action.EndConsultTask;
import com.syteza.ngaridoctor.action.StartConsultRequest;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.inquire.adapter.ConsultMessageAdapter;
import com.syteza.ngaridoctor.inquire.http.request.Callback_callBackPatientRequest;
import com.syteza.ngaridoctor.inquire.http.request.ConsultMessageService_addmessageForPhoneConsultResquest;
import com.syteza.ngaridoctor.inquire.http.request.ConsultMessageService_findMessageForPhoneConsultRequest;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessage;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessageService_findMessageForPhoneConsultResponse;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询详情
 */
@Route(path = "/inquire/detail")
public class InquireDetailActivity extends SysFragmentActivity {
    /**
     * Built in the loadDetail success path from the parsed consult and patient, so it stays null
     * until the first successful detail load.
     */
    private ConsultModel consultModel;

    /**
     * Exposes the last loaded consult and patient pair to callers such as the option fragments;
     * returns null before loadDetail has succeeded once.
     */
    public ConsultModel getConsultModel() {

        return consultModel;
    }

    private LinearLayout patientInfoLayout;
    private LinearLayout rightLayout;
    private LinearLayout backLayout;
    private LinearLayout refuseReasonLayout;
    private LinearLayout outRefuseReasonLayout;
    private LinearLayout conditionDescLayout;
    private LinearLayout replyTimeLayout;
    private LinearLayout outReplyTimeLayout;
    private LinearLayout outAcceptDoctorLayout;
    private LinearLayout acceptDoctorLayout;
    private LinearLayout messageLayout;
    private LinearLayout messageInputLayout;
    private SysEditText messageEdit;
    private Button confirmButton;

    private SysListView messageListView;
    private TextView statusView;
    private TextView titleView;
    private TextView countDownView;
    private TextView refuseReasonView;

    private TextView replyTimeView;
    private TextView sexView;
    private TextView patientNameView;
    private TextView ageView;
    private TextView leaveMessView;
    /**
     * Filled from the consult's reply opinion only in request modes 2, 4 and 5 of loadDetail; a
     * non-empty value marks the chat as started.
     */
    public String replyOpinion;
    private TextView signView;
    private ImageView topRightImage;
    private TextView rejectPhoneView;
    private ImageView acceptDoctorImage;
    private TextView acceptDoctorName;
    private TextView acceptDoctorTitle;
    private TextView acceptDoctorOrgan;
    private SysGridView gridView;
    /**
     * Id card number taken from a fresh patient lookup in goToAppoint, goToCheck or goToReferral;
     * onDoctorSelected copies it onto the cached patient before passing that patient on.
     */
    private String idCard;
    private TextView caseHintView;
    private Doctor doctor;
    private TextView hintView;
    private TelephonyManager telephonyManager;
    /**
     * Written only by the phone listener when a finished call returns to idle.
     */
    private int callState;

    private AlertDialog callDialog;
    private ArrayList<ConsultMessage> messages;
    private ConsultMessageAdapter messageAdapter;

    public Doctor exeDoctor;
    private String statusText;
    public int consultStatus;
    /**
     * Starts as the "requestMode" extra (default 0) and is overwritten by the server's value on
     * each successful loadDetail, so later branches follow the server.
     */
    public int requestMode;
    public Consult consult;
    private Button rejectButton;
    private View contentView;
    /**
     * Read by onDoctorSelected and onAppointSourceEvent: 0 leads into the appointment flow, 1 into
     * the transfer flow, and any other value makes doctor selection do nothing.
     */
    public int operateMode;
    private RejectFragment rejectFragment;
    private PerformingOptionsFragment performingOptionsFragment;
    private PerformingPhoneOptionsFragment performingPhoneOptionsFragment;
    private CompletedOptionsFragment completedOptionsFragment;
    private PhonePendFragment phonePendFragment;
    private TeamPendFragment teamPendFragment;
    private TeamHandFragment teamHandFragment;
    private Patient patient;
    private PhoneFragment phoneFragment;
    private TextInuqireFragment textFragment;
    /**
     * Set by the phone listener once a call has rung, gone off hook and returned to idle; onResume
     * consumes it to re-check call records.
     */
    public boolean fromCall = false;
    /**
     * In-memory mirror of the boolean preference stored under the key consultId + "". confirmEnd
     * and prepareReply re-read the preference rather than trusting this copy.
     */
    public boolean chatStarted = false;
    private String yunId;
    /**
     * Set as soon as the call goes off hook or ends; the polling task stops calling
     * checkPhoneEnded once this is true.
     */
    public boolean callFinished = false;
    /**
     * Replaced with a fresh Timer in startPolling because a cancelled java.util.Timer cannot
     * schedule again. It is cancelled by the phone listener, by checkPhoneEnded when records
     * exist, and in onDestroy.
     */
    public Timer pollTimer = new Timer();
    private ProgressDialog progressDialog;
    private boolean pendingRefresh = false;
    /**
     * When true, the text-mode branch of loadDetail leaves early, either into prepareReply or with
     * an "answer first" toast.
     */
    private boolean canReply = false;
    /**
     * Tells agreeConsult's success handler to inspect the response code and open the chat
     * afterwards, instead of simply reloading.
     */
    public boolean agreeing = false;
    private boolean completed = false;
    private ArrayList<Otherdoc> otherDocs = null;
    private boolean agreed = false;
    /**
     * Gate checked by the polling task on each tick together with callFinished.
     */
    private boolean polling = true;
    /**
     * Set when the top-right call icon is tapped while the status is 0 or 1; only then does
     * callPatient register the phone state listener.
     */
    public boolean wantsPhoneCall = false;
    /**
     * From the "needButtonHide" extra. It limits navigation to the single detail instance on the
     * stack and marks the reply fragments to close on reply.
     */
    private boolean buttonsHidden = false;
    public boolean isTeam = false;
    /**
     * Decides whether checkPhoneEnded shows a "no call record yet" dialog when the server reports
     * zero records. confirmEnd sets it to true, and returning from a call resets it to false.
     */
    private boolean showEmptyHint = false;
    /**
     * Set after a successful agree (code 200) so that the next successful loadDetail opens the
     * inquiry chat once; it is cleared after use or on load failure.
     */
    private boolean openChatAfterCall = false;
    public boolean waitingAnswer = false;
    /**
     * From the "ConsultId" extra, defaulting to 0. It is sent with every request and used to build
     * each preference key.
     */
    private int consultId;
    /**
     * Main-thread handler whose postDelayed is used by showCallingDialog to auto-dismiss the
     * calling dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                super.handleMessage(msg);
            }
        }

        ;
    };
    /**
     * Only one listener is registered at a time; listenPhoneState unregisters the previous one
     * before creating a new one.
     */
    private PhoneCallStateListener phoneStateListener = null;

    /**
     * Tracks one outgoing call through the telephony states. Only an idle state seen after both
     * ringing and off hook counts as the end of the call, which then stops polling and flags the
     * screen to re-check when it resumes.
     */
    class PhoneCallStateListener extends PhoneStateListener {
        boolean offHook = false;
        boolean ringing = false;

        public PhoneCallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The system reports the current state as soon as the listener is registered, usually
            // idle. Requiring both flags keeps that first idle callback from being taken as a
            // finished call.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (offHook && ringing) {
                        callState = TelephonyManager.CALL_STATE_IDLE;
                        // Persists a per-consult "endCalling" flag so the end of the call survives
                        // beyond this activity instance.
                        PreferenceHelper.putValue(InquireDetailActivity.class.getName(), consultId + "endCalling", true);
                        pollTimer.cancel();
                        callFinished = true;
                        fromCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing alone stops polling; the call is not yet treated as finished.
                    ringing = true;
                    pollTimer.cancel();

                    LogUtils.e("----------CALL_STATE_RINGING");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off hook already counts as finished for the poll gate, so no further server
                    // checks run during the call.
                    callFinished = true;
                    pollTimer.cancel();
                    LogUtils.e("---------CALL_STATE_OFFHOOK");
                    offHook = true;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in initViews before reloadDetail runs, because the detail callbacks
        // write to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_activity_inquiredetail);

        // Records a statistics event for opening the detail view.
        EventStatistics.record(this, "NRD_Consult_DetailView");

        Intent intent = getIntent();
        consultId = intent.getIntExtra("ConsultId", 0);
        buttonsHidden = intent.getBooleanExtra("needButtonHide", false);
        requestMode = intent.getIntExtra("requestMode", 0);
        // Registered before the first load so that an InquireDetailNeedRefresh posted at any time
        // triggers loadDetail; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        reloadDetail();

        // Doctor and appointment-source results from other modules arrive through
        // ModuleDispatcher. bindUntilEvent ties each subscription to this activity's lifetime so
        // it ends at DESTROY.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent event) {
                InquireDetailActivity.this.onAppointSourceEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, which makes the view
     * updates in loadDetail allowed here.
     */
    public void onEventMainThread(InquireDetailNeedRefresh event) {
        loadDetail(false);
    }

    /**
     * Plain full reload; reload=false skips the team auto-agree branch in loadDetail.
     */
    private void reloadDetail() {
        loadDetail(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is really finishing, not merely paused, does it re-initialise the
        // app session with this context.
        if (isFinishing()) {
            AppSession.getInstance().init(this);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes each registration done during the screen's life: the EventBus subscription, the
        // call-state listener if one was set, and any scheduled polling.
        EventBus.getDefault().unregister(this);
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }

    }

    /**
     * Opens the appointment submit page with the selected source and patient, clearing back to
     * this activity. It acts only in appointment mode, and only if buttons are shown or this is
     * the single detail instance on the stack, so stacked instances do not all navigate.
     */
    public void onAppointSourceEvent(AppointSourceEvent event) {
        Log.e("TAG", "------AppointSourceEvent");

        if (operateMode == 0 && (!buttonsHidden || ActivityStack.countActivities(InquireDetailActivity.class) == 1)) {
            ARouter.getInstance().build("/appoint/appointsubmit")
                    .withString("clearTopAcitivity", InquireDetailActivity.class.getName())
                    .withSerializable("KEY_DATA_SERIALIZABLE", event)
                    .withSerializable("patient", patient)
                    .navigation(this);
        }
    }

    /**
     * Receives the doctor chosen in the selection module and routes on operateMode: 0 goes to
     * appointment source selection with type 4, 1 goes to transfer date selection. The same
     * single-instance check as onAppointSourceEvent applies.
     */
    public void onDoctorSelected(Doctor doctor) {

        // Restores the id card fetched earlier, because the patient object from the detail load
        // may not carry it.
        if (!StringUtils.isEmpty(idCard)) {
            patient.setIdcard(idCard);
        }

        if (!buttonsHidden || ActivityStack.countActivities(InquireDetailActivity.class) == 1) {
            this.doctor = doctor;

            if (operateMode == 0) {    //预约，带着病人数据和所选择的医生去预约来源界面

                ARouter.getInstance().build("/select/appointsource")
                        .withSerializable("patient", patient)
                        .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                        .navigation(getActivity());
            } else if (operateMode == 1) {   //转诊

                ARouter.getInstance().build("/transfer/choosetransferdate")
                        .withSerializable("patient", patient)
                        .withSerializable("doctor", this.doctor)
                        .withString("clearTopClassName", InquireDetailActivity.class.getName())
                        .navigation(this);
            }
        }
    }

    /**
     * Runs when returning from the dialer. The flag is consumed once, the empty hint is suppressed
     * so a zero record count stays silent, call records are re-checked only while the status is 0
     * or 1, and a calling dialog still showing is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (fromCall) {
            fromCall = false;
            showEmptyHint = false;

            if (consult.getConsultStatus() == 0 || consult.getConsultStatus() == 1) {
                checkPhoneEnded();
            }
            if ((callDialog != null) && (callDialog.isShowing())) {
                callDialog.dismiss();

            }
        }
    }

    /**
     * Fetches the consult detail and rebuilds the whole screen from it. Success is detected by
     * searching the raw text for "code":200 before parsing. The reload flag only matters for team
     * consults in group mode 1 within request modes 2, 4 and 5, where it may show the delay dialog
     * or start an auto-agree.
     */
    public void loadDetail(final boolean reload) {
        LoadingDialog.show(this);
        ConsultDetailRequest detailConsTask = new ConsultDetailRequest(this, consultId);
        detailConsTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                // On failure the content is hidden rather than left showing stale data, and a
                // pending chat opening is dropped.
                contentView.setVisibility(View.INVISIBLE);
                ToastHelper.show(getString(R.string.ngr_inquire_huoqushibai), Toast.LENGTH_SHORT);
                openChatAfterCall = false;
            }
        });
        detailConsTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                // Plain substring check; any body not containing exactly "code":200 is treated as
                // failure and hides the content.
                if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {

                    LoadingDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(stringResponseInfo.result);
                        JSONObject body = object.getJSONObject("body");


                        // Both consult and patient must parse, otherwise the exception handlers
                        // below skip the rest of the view setup.
                        consult = (Consult) JsonUtils.fromJson(body.get("consult").toString(),
                                Consult.class);

                        patient = (Patient) JsonUtils.fromJson(body.get("patient").toString(),
                                Patient.class);
                        consultModel = new ConsultModel();
                        consultModel.setConsult(consult);
                        consultModel.setPatient(patient);
                        isTeam = consult.getTeams();


                        // The cancel cause is shown only when non-empty, with the word 咨询 replaced
                        // by 问诊; both the inner and outer refuse layouts toggle together.
                        String cancelCause = consult.getCancelCause();
                        if (!StringUtils.isEmpty(cancelCause)) {
                            refuseReasonLayout.setVisibility(View.VISIBLE);
                            outRefuseReasonLayout.setVisibility(View.VISIBLE);
                            String newCause = cancelCause.replace("咨询", "问诊");
                            refuseReasonView.setText(newCause);
                        } else {
                            refuseReasonLayout.setVisibility(View.GONE);
                            outRefuseReasonLayout.setVisibility(View.GONE);
                        }

                        // Sex "1" shows 男 and any other value shows 女. A null sex throws, which
                        // jumps to the outer catch.
                        if (patient.getPatientSex().equals("1")) {
                            sexView.setText("男");
                        } else {
                            sexView.setText("女");
                        }
                        patientNameView.setText(patient.getPatientName());

                        // First tries a full JSON mapping. If that fails, it copies selected
                        // fields by hand with optString and optInt, which fill in empty or zero
                        // defaults. If the key is absent, body.get throws and exeDoctor ends up
                        // null, which hides the accept-doctor section.
                        try {
                            exeDoctor = JsonUtils.fromJson(body.get("exeDoctor").toString(),
                                    Doctor.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                if (body.get("exeDoctor") != null) {
                                    exeDoctor = new Doctor();
                                    JSONObject optObject = (JSONObject) body.get("exeDoctor");
                                    exeDoctor.photo = optObject.optString("photo");
                                    exeDoctor.doctorId = optObject.optInt("doctorId");
                                    exeDoctor.name = optObject.optString("name");
                                    exeDoctor.userTypeText = optObject.optString("userTypeText");
                                    exeDoctor.proTitleText = optObject.optString("proTitleText");

                                    exeDoctor.organProfessionText = optObject.optString("organProfessionText");

                                    exeDoctor.organText = optObject.optString("organText");
                                    exeDoctor.gender = optObject.optString("gender");
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                exeDoctor = null;
                            }
                        }

                        if (exeDoctor == null) {
                            outAcceptDoctorLayout.setVisibility(View.GONE);
                            acceptDoctorLayout.setVisibility(View.GONE);
                        } else {
                            try {
                                outAcceptDoctorLayout.setVisibility(View.VISIBLE);
                                acceptDoctorLayout.setVisibility(View.VISIBLE);
                                DoctorUtils.displayAvatar(exeDoctor, acceptDoctorImage);

                                acceptDoctorName.setText(exeDoctor.getName() + "");
                                // The title line reads " title（groupName）", with groupName parsed
                                // from its own body key. A failure here only logs and leaves the
                                // section visible.
                                acceptDoctorTitle.setText(" " + exeDoctor.proTitleText + "（" + JsonUtils.fromJson(body.get("groupName").toString(),
                                        String.class) + "）");
                                acceptDoctorOrgan.setText(exeDoctor.organProfessionText + " " + exeDoctor.getOrganText());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        // The leave-message list is optional: any failure is caught locally so the
                        // rest of the screen still loads.
                        try {
                            if (body.get("leaveMessageList") != null) {
                                JSONArray messageArray = body.getJSONArray("leaveMessageList");

                                if (messageArray != null) {

                                    // The existing list is cleared rather than replaced because
                                    // the adapter holds this same list instance, so
                                    // notifyDataSetChanged in refreshMessages sees the new
                                    // contents.
                                    if (messages != null) {
                                        messages.clear();
                                    } else {
                                        messages = new ArrayList<ConsultMessage>();
                                    }
                                    for (int i = 0; i < messageArray.length(); i++) {
                                        JSONObject jsonObject = messageArray.getJSONObject(i);
                                        ConsultMessage consultMessage = new ConsultMessage();
                                        consultMessage = JsonUtils.fromJson(jsonObject.toString(),
                                                ConsultMessage.class);
                                        if (consultMessage != null) {
                                            messages.add(consultMessage);
                                        }
                                    }
                                    // Three or more messages hide the input and hint, capping
                                    // leave messages at three. The same threshold is applied after
                                    // sending in onClick.
                                    if (messages.size() >= 3) {
                                        messageInputLayout.setVisibility(View.GONE);
                                        hintView.setVisibility(View.GONE);
                                    }
                                    refreshMessages();

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The cdrOtherdocs array is required: if it is missing, getJSONArray
                        // throws to the outer catch, so the status, title, countdown and options
                        // below are not applied.
                        JSONArray docJsonArray = body.getJSONArray("cdrOtherdocs");
                        otherDocs = new ArrayList<Otherdoc>();

                        for (int i = 0; i < docJsonArray.length(); i++) {
                            JSONObject jsonObject = docJsonArray.getJSONObject(i);
                            Otherdoc otherdoc = new Otherdoc();
                            otherdoc = JsonUtils.fromJson(jsonObject.toString(),
                                    Otherdoc.class);
                            if (otherdoc != null) {
                                otherDocs.add(otherdoc);
                            }
                        }
                        // The grid starts hidden in initViews and becomes visible only when at
                        // least one document parsed.
                        if (otherDocs.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setAdapter(new OtherdocAdapter(InquireDetailActivity.this, otherDocs));
                        }

                        requestMode = consult.getRequestMode();

                        statusText = consult.getConsultStatusText();
                        consultStatus = consult.getConsultStatus();
                        // Status 9 labels the reason section 取消原因 and status 10 labels it 退回原因.
                        // Other statuses keep the layout's default label.
                        if (consultStatus == 9) {
                            caseHintView.setText("取消原因");
                        }
                        if (consultStatus == 10) {
                            caseHintView.setText("退回原因");
                        }


                        statusView.setText(Html.fromHtml("<font color='#FFA21C'>"
                                + consult.statusText + "</font>"));
                        // Team state is re-read for open consults (status 0 or 1) unless buttons
                        // are hidden; it was already set from the same field above.
                        if (!buttonsHidden && (consultStatus == 0
                                || consultStatus == 1)) {
                            isTeam = (boolean) consult.getTeams();
                        }
                        //获取会话开始标志

                        chatStarted = PreferenceHelper.getBooleanValue(InquireDetailActivity.class.getName(), consultId + "", false);
                        // Mode 1 builds the phone layout with a reply-time window. Modes 2, 4 and
                        // 5 share the chat-based layout and differ only in title and in openChat's
                        // destination.
                        switch (requestMode) {
                            case 1:

                                titleView.setText(getString(R.string.ngr_inquire_phone_details));
                                if (consult.getAppointTime() != null) {
                                    // Builds the reply window as weekday name of the appoint time,
                                    // followed by "~" and the formatted end time, or the weekday
                                    // alone when the formatted end time is empty.
                                    String week = DateUtils.getWeekdayName(consult.getAppointTime());
                                    String reply = DateUtils.formatTime(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss");
                                    if (reply.equals("")) {
                                        replyTimeView.setText(week);
                                    } else {
                                        replyTimeView.setText(week + "~" + reply);
                                    }
                                } else {
                                    replyTimeView.setText("");
                                }

                                if ((consult.getAppointTime() != null) && (consultStatus == 0 || consultStatus == 1)) {


                                    int countDown = consult.getCountDown();


                                    // The phone countdown is shown only for 1 to 48 hours. For
                                    // example, 30 shows the prefix, 30 and the hour suffix, while
                                    // 0 or 72 leave the view unchanged.
                                    if (countDown <= 48 && countDown > 0) {
                                        countDownView.setText(getString(R.string.ngr_inquire_gai) + String.valueOf(countDown) + getString(R.string.ngr_inquire_xiaoshi));

                                        countDownView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    countDownView.setVisibility(View.GONE);
                                }

                                replyTimeLayout.setVisibility(View.VISIBLE);
                                outReplyTimeLayout.setVisibility(View.VISIBLE);
                                replyTimeView.setVisibility(View.VISIBLE);


                                messageLayout.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                            case 4:
                            case 5:
                                if (requestMode == 2) {
                                    titleView.setText(getString(R.string.ngr_inquire_picture_details));
                                }

                                if (requestMode == 5) {
                                    titleView.setText(getString(R.string.ngr_inquire_profession_details));
                                }
                                if (requestMode == 4) {
                                    titleView.setText(getString(R.string.ngr_inquire_eprescrib_details));

                                }
                                if (consult.getRequestTime() != null

                                        && (consultStatus == 0 || consultStatus == 1)) {
                                    // For team consults not in group mode 1 that already have an
                                    // executing doctor, showTeamWaitDialog blocks the screen
                                    // unless that doctor is the logged-in one.
                                    if (isTeam) {
                                        if (1 != consult.getGroupMode()) {

                                            if (consult.getExeDoctor() != null) {
                                                showTeamWaitDialog();
                                            }
                                        }
                                    }


                                    int countDown = consult.getCountDown();

                                    // Text modes use a 24-hour window: countdown 5 shows, 25 does
                                    // not.
                                    if (countDown <= 24 && countDown > 0) {
                                        countDownView.setText(getString(R.string.ngr_inquire_lefttime) + String.valueOf(countDown) + getString(R.string.ngr_inquire_shouldfinish));
                                        countDownView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    countDownView.setVisibility(View.GONE);
                                }


                                replyOpinion = consult.getReplyOpinion();

                                // parseBoolean returns false for null or anything other than
                                // "true" in any letter case, so a missing hasChat counts as no
                                // chat.
                                boolean hasChat = Boolean.parseBoolean(consult.hasChat);
                                // Evaluated as (reply not empty AND chat not yet started) OR
                                // hasChat. For example, an empty reply with hasChat "true" still
                                // marks the chat started and saves that to preferences.
                                if (!StringUtils.isEmpty(replyOpinion) && !chatStarted || hasChat) {
                                    chatStarted = true;

                                    PreferenceHelper.putValue(InquireDetailActivity.class.getName(), consultId + "", true);
                                    // With canReply set, this returns from the whole success
                                    // handler, so the code below, updateOptions, the chat-opening
                                    // check and the content visibility are all skipped.
                                    if (canReply) {
                                        prepareReply();
                                        return;
                                    }
                                } else if (canReply) {
                                    ToastHelper.show(getString(R.string.ngr_inquire_answerfirst), Toast.LENGTH_SHORT);
                                    return;
                                }
                                outReplyTimeLayout.setVisibility(View.GONE);
                                replyTimeLayout.setVisibility(View.GONE);
                                replyTimeView.setVisibility(View.VISIBLE);

                                // Only explicit reloads of team group-mode-1 consults act here.
                                // Status 1 offers the delay dialog, and status 0 starts an
                                // auto-agree whose success opens the chat.
                                if (reload) {
                                    if (isTeam && (1 == consult.getGroupMode())) {
                                        if (1 == consultStatus) {
                                            showTeamDelayDialog();
                                        } else if (consultStatus == 0) {
                                            agreeing = true;
                                            if (requestMode != 1)
                                                agreeConsult();
                                            waitingAnswer = true;
                                        }
                                    }
                                }

                        }
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            // Birthday must be in yyyy-MM-dd form. A parse failure only leaves the
                            // age text unchanged.
                            Date birthday = sdf.parse(patient.getBirthday());//出生年月
                            String age = DateUtils.calculateAge(birthday);
                            ageView.setText(age);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        leaveMessView.setText(consult.getLeaveMess());

                        if (patient.getSignFlag()) {
                            signView.setVisibility(View.VISIBLE);
                        }


                        // Gives the rounded-bottom background to the lowest visible section,
                        // checked from refuse reason upward, and plain white to those above it.
                        if (refuseReasonLayout.getVisibility() == View.VISIBLE) {
                            refuseReasonLayout.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                            acceptDoctorLayout.setBackgroundResource(R.color.white);
                            replyTimeLayout.setBackgroundResource(R.color.white);
                            conditionDescLayout.setBackgroundResource(R.color.white);
                        } else if (acceptDoctorLayout.getVisibility() == View.VISIBLE) {
                            acceptDoctorLayout.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                            replyTimeLayout.setBackgroundResource(R.color.white);
                            conditionDescLayout.setBackgroundResource(R.color.white);
                        } else if (replyTimeLayout.getVisibility() == View.VISIBLE) {
                            replyTimeLayout.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                            conditionDescLayout.setBackgroundResource(R.color.white);
                        } else if (conditionDescLayout.getVisibility() == View.VISIBLE) {
                            conditionDescLayout.setBackgroundResource(R.drawable.ngr_inquire_bg_corner_white_bottom);
                        }
                        // Runs last so the options fragment reflects the status, mode and team
                        // flag just parsed.
                        updateOptions(consultStatus);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Set by agreeConsult after a successful agree; opens the inquiry chat once
                    // this load has refreshed the consult.
                    if (openChatAfterCall) {
                        ChatActivityForInquire.start(InquireDetailActivity.this, consult.getSessionID(), consultId);
                        openChatAfterCall = false;
                    }
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    LoadingDialog.dismiss();
                    ToastHelper.showResource(R.string.ngr_inquire_huoqushibai, Toast.LENGTH_SHORT);
                    contentView.setVisibility(View.INVISIBLE);
                }
            }
        });

        detailConsTask.loadConsultDetail();
    }

    /**
     * Creates the adapter on first use over the shared messages list, and afterwards only notifies
     * it.
     */
    private void refreshMessages() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter = new ConsultMessageAdapter(this, messages);
            messageListView.setAdapter(messageAdapter);
        }
    }

    private void showTeamWaitDialog() {
        // The dialog appears only when the executing doctor differs from the logged-in doctor. It
        // cannot be cancelled, and its only button leaves the page through exitPage.
        if (consult.getExeDoctor().intValue() != Integer.parseInt(AppSession.doctorId)) {
            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.ngr_inquire_team_sorry));
            builder.setNegativeButton(getString(R.string.ngr_inquire_queding), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    exitPage();
                }
            });


            builder.create().show();
        }
    }

    private void showTeamDelayDialog() {
        // Shown when another doctor has accepted a team consult. "Delay" reloads the detail, and
        // "reply" opens the chat for the current mode.
        if (consult.getExeDoctor().intValue() != Integer.parseInt(AppSession.doctorId)) {
            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.ngr_inquire_team_accepted_by_others));
            builder.setNegativeButton(Html.fromHtml("<font color='#717171'>" + getString(R.string.ngr_inquire_delay) + "</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    loadDetail(false);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.ngr_inquire_reply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    openChat();
                    dialog.dismiss();

                }
            });

            builder.create().show();
        }
    }

    private void initViews() {

        messageLayout = (LinearLayout) findViewById(R.id.ll_liuyan);
        messageInputLayout = (LinearLayout) findViewById(R.id.et_liuyan);
        messageEdit = (SysEditText) findViewById(R.id.edit);
        // Hides the edit text's length counter.
        messageEdit.setMaxLengthShow(false);
        confirmButton = (Button) findViewById(R.id.queding);
        messageListView = (SysListView) findViewById(R.id.lv_liuyan);
        hintView = (TextView) findViewById(R.id.tvHint);

        contentView = findViewById(R.id.inquiredetail);
        statusView = (TextView) findViewById(R.id.status_details);
        titleView = (TextView) findViewById(R.id.lblcenter);
        countDownView = (TextView) findViewById(R.id.tv_tuwen);
        caseHintView = (TextView) findViewById(R.id.tvCaseHint);
        replyTimeView = (TextView) findViewById(R.id.tv_dafushijian);
        sexView = (TextView) findViewById(R.id.sex);
        patientNameView = (TextView) findViewById(R.id.tv_pi_name);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        rejectPhoneView = (TextView) findViewById(R.id.btn_reject_phone);
        acceptDoctorImage = (ImageView) findViewById(R.id.iv_acceptDoctor);
        acceptDoctorName = (TextView) findViewById(R.id.tv_acceptDoctor);
        acceptDoctorTitle = (TextView) findViewById(R.id.tv_protitle);
        acceptDoctorOrgan = (TextView) findViewById(R.id.tv_doctor_others);
        patientInfoLayout = (LinearLayout) findViewById(R.id.llpatientInfo);
        rightLayout = (LinearLayout) findViewById(R.id.llright);
        refuseReasonLayout = (LinearLayout) findViewById(R.id.ll_refuse_reason);
        outRefuseReasonLayout = (LinearLayout) findViewById(R.id.out_ll_refuse_reason);
        conditionDescLayout = (LinearLayout) findViewById(R.id.ll_bingqingmiaoshu);
        replyTimeLayout = (LinearLayout) findViewById(R.id.ll_dafushijian);
        outReplyTimeLayout = (LinearLayout) findViewById(R.id.out_ll_dafushijian);
        outAcceptDoctorLayout = (LinearLayout) findViewById(R.id.out_ll_acceptDoctor);
        acceptDoctorLayout = (LinearLayout) findViewById(R.id.ll_acceptDoctor);
        refuseReasonView = (TextView) findViewById(R.id.tv_refuse_reason);
        leaveMessView = (TextView) findViewById(R.id.tv_leaveMess);
        // Lets the doctor select and copy the patient's leave message.
        leaveMessView.setTextIsSelectable(true);
        ageView = (TextView) findViewById(R.id.lblage);

        backLayout = (LinearLayout) findViewById(R.id.llback);
        signView = (TextView) findViewById(R.id.lblsign);

        gridView = (SysGridView) findViewById(R.id.tl_gridView);
        gridView.setVisibility(View.GONE);
        gridView.setDividerEnabled(false);

        rejectButton = (Button) findViewById(R.id.btnReject);

        // A tapped document opens the large picture viewer at that position, passing the leave
        // message and the full document list. Errors are only logged.
        gridView
                .setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClicked(AdapterView<?> adapterView,
                                              View view, int position, long id) {
                        try {

                            ARouter.getInstance().build("/emr/viewbigpic")
                                    .withInt("initIndex", position)
                                    .withString("patientCondition", consult.getLeaveMess())
                                    .withSerializable("docList", otherDocs).navigation(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Routes taps on these views to onClick.
        this.setClickableItems(new int[]{
                R.id.iv_top_right, R.id.btn_reject_phone, R.id.llpatientInfo,
                R.id.llback, R.id.btnReject, R.id.queding});
    }

    /**
     * Dispatches taps by view id. Both reject controls open the reject page, and the confirm
     * button sends a leave message.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_top_right) {
            // Only an open consult (status 0 or 1) asks for phone-state tracking; the call dialog
            // is offered in every status.
            if (consultStatus == 0 || consultStatus == 1) {
                wantsPhoneCall = true;
            }
            showCallOptions();
        } else if (id == R.id.btn_reject_phone) {
            openRejectPage();
        } else if (id == R.id.llpatientInfo) {
            openPatientInfo();
        } else if (id == R.id.llback) {
            exitPage();
        } else if (id == R.id.btnReject) {

            openRejectPage();
        } else if (id == R.id.queding) {
            // Sends the typed text, then refetches the full message list with a second request.
            // The loading dialog is closed in the refetch's callbacks or when the send request
            // fails.
            if (StringUtils.isEmpty(messageEdit.getText().toString())) {
                ToastHelper.showShort("留言不能为空");
                return;
            }

            LoadingDialog.show(this);
            ConsultMessageService_addmessageForPhoneConsultResquest request = new ConsultMessageService_addmessageForPhoneConsultResquest();
            request.id = consultId;
            request.content = messageEdit.getText().toString();
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String result) {
                    // The send endpoint answers with a plain boolean string; only "true" clears
                    // the input and triggers the refetch.
                    if (Boolean.parseBoolean(result)) {
                        messageEdit.setText("");
                        ConsultMessageService_findMessageForPhoneConsultRequest requestFind = new ConsultMessageService_findMessageForPhoneConsultRequest();
                        requestFind.id = consultId;
                        JsonHttpUtil.postRequest(requestFind, new JsonHttpUtil.SuccessCallback() {
                            @Override
                            public void onSuccess(Serializable response) {
                                LoadingDialog.dismiss();
                                ConsultMessageService_findMessageForPhoneConsultResponse messagesResponse = (ConsultMessageService_findMessageForPhoneConsultResponse) response;

                                // The same three-message cap as in loadDetail, applied to the
                                // refetched list.
                                if (messagesResponse.size() >= 3) {
                                    messageInputLayout.setVisibility(View.GONE);
                                    hintView.setVisibility(View.GONE);
                                }
                                // Fills the shared list in place so the adapter, if already
                                // created, keeps pointing at it.
                                if (messages == null) {
                                    messages = new ArrayList<ConsultMessage>();
                                }
                                messages.clear();
                                messages.addAll(messagesResponse);
                                refreshMessages();
                                messageListView.requestLayout();
                            }
                        }, new JsonHttpUtil.FailCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    LoadingDialog.dismiss();
                }
            });

        }


    }

    @Override
    public Object getInstanceParam(Object params) {
        return null;
    }

    @Override
    public void handle(View v, Object params) {

    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    /**
     * Opens the chat matching the request mode: 2 the inquiry chat, 5 the expert chat, 4 the
     * recipe chat route with chatType 2 and bussType "3". Other modes do nothing.
     */
    public void openChat() {
        if (requestMode == 2) {
            ChatActivityForInquire.start(this, consult.getSessionID(), consultId);
        }

        if (requestMode == 5) {
            ChatActivityForExpert.startChat(this, consult.getSessionID(), consultId);
        }

        if (requestMode == 4) {
            ARouter.getInstance().build("/recipe/chatforrecipe")
                    .withSerializable("userId", (Serializable) consult.getSessionID())
                    .withInt("chatType", 2)
                    .withString("bussType", "3")
                    .withInt("inquireId", Integer.valueOf(consultId))
                    .navigation(this);
        }
    }

    public void openRejectPage() {
        // Passes consult id, request mode and appId to the reject screen. The consult must be
        // loaded, because appId is read from it.
        Intent intent = new Intent(this, JujueActivity.class);
        intent.putExtra("ConsultId", consultId);
        intent.putExtra("requestMode", requestMode);
        intent.putExtra("appId", consult.appId);
        startActivity(intent);
    }


    //结束前先进行提示
    public void confirmEnd() {

        // Re-read from preferences so a chat started elsewhere is seen. With a chat, the doctor
        // confirms ending directly. Without one, the server's call record count decides, and
        // showEmptyHint makes a zero count show a notice.
        chatStarted = PreferenceHelper.getBooleanValue(InquireDetailActivity.class.getName(), consultId + "", false);

        if (chatStarted) {
            new ConfirmDialog.AlertDialogBuilder(this).setMessage(getString(R.string.ngr_inquire_shifou))
                    .setPositiveButton(getString(R.string.ngr_inquire_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            endConsult();
                        }
                    }).setNegativeButton(getString(R.string.ngr_inquire_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            }).create().show();
        } else {
            showEmptyHint = true;
            LoadingDialog.show(this);
            checkPhoneEnded();
        }
    }

    /**
     * Asks the server how many call records exist for this consult. A positive count stops polling
     * and offers to end the consult; zero shows a notice only when showEmptyHint is set. It is
     * called from onResume, confirmEnd and the polling task.
     */
    private void checkPhoneEnded() {
        CallRecordCountRequest callRecordTask = new CallRecordCountRequest(this, consultId);
        callRecordTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }

        });
        callRecordTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                LoadingDialog.dismiss();
                if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(stringResponseInfo.result);
                        Integer body = object.getInt("body");
                        // Any count above zero is treated as a completed call. For example, a body
                        // of 2 cancels polling and shows the end dialog.
                        if (body > 0) {
                            pollTimer.cancel();
                            new ConfirmDialog.AlertDialogBuilder(InquireDetailActivity.this).setMessage(getString(R.string.ngr_inquire_tonghuajieshu))
                                    .setPositiveButton(getString(R.string.ngr_inquire_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            endConsult();
                                        }
                                    }).setNegativeButton(getString(R.string.ngr_inquire_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else if (showEmptyHint) {
                            // The confirm callback is empty, so the dialog is informational only.
                            ConfirmDialog.show(InquireDetailActivity.this, getString(R.string.ngr_inquire_haiwei), new DialogClickListener() {
                                @Override
                                public void onConfirm() {

                                }
                            });
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        callRecordTask.sendRequest();
    }

    /**
     * If a chat is already recorded in preferences, it goes straight to the end confirmation;
     * otherwise the server is asked whether a chat exists.
     */
    public void prepareReply() {

        chatStarted = PreferenceHelper.getBooleanValue(InquireDetailActivity.class.getName(), consultId + "", false);

        if (chatStarted) {
            showReplyConfirm();
        } else {
            requestReplyPermission();
        }

    }

    /**
     * Asks whether a chat exists for this consult. True is saved under the consultId key and leads
     * to the end confirmation; false shows a toast. Failures only close the loading dialog.
     */
    private void requestReplyPermission() {
        LoadingDialog.show(this);
        ChatExistenceRequest hasChatTask = new ChatExistenceRequest(this, consultId);
        hasChatTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String error) {
                LoadingDialog.dismiss();
            }
        });
        hasChatTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                LoadingDialog.dismiss();
                if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(stringResponseInfo.result);


                        Boolean body = (Boolean) (boolean) object.getBoolean("body");
                        if (body) {

                            PreferenceHelper.putValue(InquireDetailActivity.class.getName(), consultId + "", true);
                            showReplyConfirm();
                        } else {
                            ToastHelper.show(getString(R.string.ngr_inquire_sorry), Toast.LENGTH_SHORT);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        hasChatTask.loadHasChat();
    }

    /**
     * The confirm button ends the consult through endConsult, and cancel just closes the dialog.
     */
    private void showReplyConfirm() {
        new ConfirmDialog.AlertDialogBuilder(this).setMessage(Html.fromHtml(getString(R.string.ngr_inquire_dialog)))
                .setPositiveButton(getString(R.string.ngr_inquire_queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        endConsult();
                    }
                }).setNegativeButton(getString(R.string.ngr_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Tells the inquiry list to refresh, but only if that list screen is on the stack, then
     * finishes this screen.
     */
    private void exitPage() {

        if (ActivityStack.hasActivity(InquireAcitivity.class))
        {
            InquireListNeedRefresh event=new InquireListNeedRefresh();
            EventBus.getDefault().post(event);
        }
        finish();
    }

    private void openPatientInfo() {
        // Nothing happens before the patient has been loaded.
        if (patient == null) {
            return;
        }
        PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
    }

    // 返回键时先退出页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitPage finishes the activity and posts the list refresh. The back key then still goes
        // to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }


    public void goToRecipe() {
        // Packs the loaded consult and patient into a detail response and hands it to the recipe
        // module's service. The service is looked up through ARouter and may be null, in which
        // case nothing happens.
        EventStatistics.record(mContext, "NRD_Consult_ClickEP");
        GetConsultDetailByIdResponse consultDetailResponse = new GetConsultDetailByIdResponse();
        consultDetailResponse.consult = consult;
        consultDetailResponse.patient = patient;
        BaseRecipeService baseRecipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
        if (baseRecipeService != null) {
            baseRecipeService.goToRecipe(this, consultDetailResponse, 1, false);
        }
    }

    /**
     * Fetches the patient again by mpiId to check for an id card. Without one it shows a notice
     * filled with 预约; with one it stores the card and opens doctor selection with type 4. The
     * doctor choice then returns through onDoctorSelected.
     */
    public void goToAppoint() {
        EventStatistics.record(mContext, "NRD_Consult_ClickAppoint");
        PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = patient.getMpiId();
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                Patient patient = (Patient) response;
                if (StringUtils.isEmpty(patient.getIdcard())) {
                    String msg = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), "预约");
                    ConfirmDialog.show(InquireDetailActivity.this, msg, null);
                } else {

                    InquireDetailActivity.this.idCard = patient.getIdcard();

                    ARouter.getInstance().build("/select/main")
                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                            .navigation(InquireDetailActivity.this.getActivity());
                }
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Same id card check as goToAppoint, with 检查 in the notice; with a card it opens the hospital
     * list for an examination, passing the fetched patient and a null check request.
     */
    public void goToCheck() {
        EventStatistics.record(mContext, "NRD_Consult_ClickCheck");
        PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = patient.getMpiId();
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                Patient patient = (Patient) response;

                if (StringUtils.isEmpty(patient.getIdcard())) {
                    String msg = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), "检查");
                    ConfirmDialog.show(InquireDetailActivity.this, msg, null);
                } else {
                    ARouter.getInstance().build("/examine/hospitallist")
                            .withSerializable("patient", patient)
                            .withSerializable("checkRequest", (Serializable) null)
                            .navigation(InquireDetailActivity.this);
                    InquireDetailActivity.this.idCard = patient.getIdcard();
                }
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Same id card check with 转诊 in the notice; with a card it opens doctor selection with type 1
     * instead of 4.
     */
    public void goToReferral() {
        EventStatistics.record(mContext, "NRD_Consult_ClickReferral");
        PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = patient.getMpiId();
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                Patient patient = (Patient) response;

                if (StringUtils.isEmpty(patient.getIdcard())) {
                    String msg = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), "转诊");
                    ConfirmDialog.show(InquireDetailActivity.this, msg, null);
                } else {

                    InquireDetailActivity.this.idCard = patient.getIdcard();
                    ARouter.getInstance().build("/select/main")
                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                            .navigation(InquireDetailActivity.this.getActivity());
                }
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Chooses the option controls for the given status within one fragment transaction. Status 0
     * and 1 depend on the team flag and mode, 2, 3 and 10 show completed options, and 9 only hides
     * controls. Any error is logged and leaves the current fragments unchanged.
     */
    private void updateOptions(int status) {

        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();//开启一个事务

            switch (status) {
                case 0:
                    if (!isTeam) {

                        // An untaken non-team text consult (modes 2, 4, 5) is accepted
                        // automatically, with agreeing still false, so success just reloads the
                        // detail.
                        if (requestMode == 2 || requestMode == 5 || requestMode == 4) {
                            rejectButton.setVisibility(View.VISIBLE);

                            agreeConsult();
                        } else {
                            rightLayout.setVisibility(View.VISIBLE);

                            phonePendFragment = new PhonePendFragment();

                            transaction.replace(R.id.flOptions, phonePendFragment);//待接单,电话

                            topRightImage.setVisibility(View.GONE);
                            rejectPhoneView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (requestMode == 2 || requestMode == 5 || requestMode == 4) {

                            teamPendFragment = new TeamPendFragment();

                            transaction.replace(R.id.flOptions, teamPendFragment);

                            rejectButton.setVisibility(View.GONE);
                        } else {
                            rightLayout.setVisibility(View.VISIBLE);

                            phonePendFragment = new PhonePendFragment();

                            transaction.replace(R.id.flOptions, phonePendFragment);//待接单,电话

                            topRightImage.setVisibility(View.GONE);
                            rejectPhoneView.setVisibility(View.VISIBLE);
                        }

                    }

                    break;
                case 1:
                    if (!isTeam) {

                        performingOptionsFragment = new PerformingOptionsFragment();

                        transaction.replace(R.id.flOptions, performingOptionsFragment);

                        if (requestMode == 2 || requestMode == 5 || requestMode == 4) {

                            rejectButton.setVisibility(View.VISIBLE);
                            // With buttons hidden, the in-progress options are marked with
                            // replyFlag.
                            if (buttonsHidden) {
                                performingOptionsFragment.replyFlag = true;
                            }
                        } else {
                            rightLayout.setVisibility(View.VISIBLE);

                            performingPhoneOptionsFragment = new PerformingPhoneOptionsFragment();

                            transaction.replace(R.id.flOptions, performingPhoneOptionsFragment);

                            topRightImage.setVisibility(View.GONE);
                            rejectPhoneView.setVisibility(View.VISIBLE);
                        }
                    } else {

                        teamHandFragment = new TeamHandFragment();

                        // With buttons hidden, the team fragment is told to close on reply.
                        if (buttonsHidden) {
                            teamHandFragment.closeOnReply = true;
                        }

                        transaction.replace(R.id.flOptions, teamHandFragment);

                    }
                    break;
                case 2:
                    if (requestMode == 2 || requestMode == 5 || requestMode == 4) {

                        rejectButton.setVisibility(View.GONE);

                        if (phoneFragment == null) {
                            phoneFragment = new PhoneFragment();
                        }


                    } else {

                        rightLayout.setVisibility(View.VISIBLE);
                        if (textFragment == null) {
                            textFragment = new TextInuqireFragment();
                        }
                        topRightImage.setVisibility(View.VISIBLE);
                        rejectPhoneView.setVisibility(View.GONE);
                    }
                    completedOptionsFragment = new CompletedOptionsFragment();
                    transaction.replace(R.id.flOptions, completedOptionsFragment);
                    break;
                case 3:
                case 10:
                    if (rejectFragment == null) {
                        rejectFragment = new RejectFragment();
                    }

                    if (requestMode == 2 || requestMode == 5 || requestMode == 4) {

                        rejectButton.setVisibility(View.GONE);

                    } else {

                        rightLayout.setVisibility(View.VISIBLE);
                        topRightImage.setVisibility(View.VISIBLE);
                        rejectPhoneView.setVisibility(View.GONE);
                    }

                    completedOptionsFragment = new CompletedOptionsFragment();

                    transaction.replace(R.id.flOptions, completedOptionsFragment);
                    break;
                // Cancelled consults keep whatever options fragment is already attached; only the
                // reject button and countdown are hidden.
                case 9:
                    rejectButton.setVisibility(View.GONE);
                    countDownView.setText(getString(R.string.ngr_inquire_cancle));
                    countDownView.setCompoundDrawables(null, null, null, null);
                    countDownView.setVisibility(View.GONE);


                    break;
            }
            // Committed allowing state loss because this runs from network callbacks that may
            // arrive after the activity state was saved.
            transaction.commitAllowingStateLoss();//提交事务
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Accepts the consult for the logged-in doctor with the consult's department and organ. When
     * agreeing is set, code 609 shows the server message and exits on confirm, while code 200
     * schedules the chat to open after a reload. Otherwise success only reloads.
     */
    public void agreeConsult() {
        StartConsultRequest startTask = new StartConsultRequest(this, consultId, Integer.parseInt(AppSession.doctorId), consult.getConsultDepart(), consult.getConsultOrgan());
        startTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                EventStatistics.record(InquireDetailActivity.this, "NRD_Consult_agree");
                agreed = true;

                if (agreeing) {
                    if (stringResponseInfo.result.indexOf("\"code\":609") != -1) {

                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            String msg = object.getString("msg");
                            ConfirmDialog.show(InquireDetailActivity.this, msg, new DialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    exitPage();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                            openChatAfterCall = true;
                            loadDetail(false);
                        }
                } else {
                    loadDetail(false);
                }
            }
        });
        startTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                return;
            }
        });
        startTask.startConsultation();
    }


    /**
     * Team consults in group mode 1 only reload, so the reload branch of loadDetail decides what
     * happens. Every other consult is accepted directly, with the chat opened after success.
     */
    public void agreeAndLoad(boolean reload) {

        if (isTeam && (1 == consult.getGroupMode())) {
            loadDetail(reload);


        } else {
            agreeing = true;
            agreeConsult();
            waitingAnswer = true;
        }
    }

    /**
     * Asks the server to ignore this consult for the logged-in doctor with business type 3. Only
     * the exact string "true" closes the screen; anything else, or a failure, shows a toast.
     */
    public void ignoreConsult() {
        LoadingDialog.show(this);
        IgnoreTask task = new IgnoreTask();
        task.doctorId = AppSession.doctorId;
        task.bussId = consultId;

        task.bussType = 3;
        JsonHttpUtil.getRequest(task, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    finish();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_ignore_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                ToastHelper.showShort(getString(R.string.ngr_inquire_ignore_failed));
            }
        });

    }

    /**
     * Shows a dialog that confirms the call before placing it.
     */
    public void showCallOptions() {

        final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        View view = View.inflate(this, R.layout.ngr_inquire_dialog_inquire_phone, null);
        final ImageView ivPatient = (ImageView) view.findViewById(R.id.ivPatient);
        final ImageView ivDoctor = (ImageView) view.findViewById(R.id.ivDoctor);

        builder.setView(view);

        builder.setNegativeButton(getString(R.string.ngr_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A consult still at status 0 is accepted before calling, and both requests are
                // sent without waiting for each other.
                if (consult.getConsultStatus() == 0) {
                    agreeConsult();
                }

                callPatient();
                dialog.dismiss();
            }
        });


        builder.create().show();
    }


    /**
     * Plays the calling animation in a dialog that cannot be cancelled and closes it after 5000 ms
     * if it is still showing. onResume may close it earlier.
     */
    private void showCallingDialog() {
        View view = View.inflate(this, R.layout.ngr_inquire_dialog_phone, null);
        final ImageView img = (ImageView) view.findViewById(R.id.imageView);
        final AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.ngr_inquire_animation_inquire_call);
        img.setImageDrawable(animation);
        animation.start();


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setView(view);
        callDialog = builder.create();//获取dialog
        callDialog.show();

        Message msg = new Message();
        msg.what = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callDialog.isShowing()) {
                    callDialog.dismiss();
                }


            }
        }, 5000);
    }

    /**
     * Asks the server to call the patient on behalf of the logged-in doctor, with type 3 and the
     * consult id as the business id. On a 200 response it saves a call id from the body, starts
     * polling for open consults, listens to phone state when requested, and shows the calling
     * dialog.
     */
    public void callPatient() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show(this, "", getString(R.string.ngr_inquire_zhengzai), true);

        Callback_callBackPatientRequest request = new Callback_callBackPatientRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.mpiIid = patient.getMpiId();
        request.type = 3;
        request.busId = consultId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String body = object.getString("body");
                        // Continues only when the last comma sits at index 179. The 32 characters
                        // from index 147 up to 179 are then saved under consultId + "YunID"; any
                        // other layout returns before polling or the dialog start.
                        if (body.lastIndexOf(",") == 179) {
                            String substring = body.substring(147, 179);
                            yunId = substring;

                            PreferenceHelper.putValue(InquireDetailActivity.class.getName(), consultId + "YunID", yunId);
                        } else {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (consult.getConsultStatus() == 0 || consult.getConsultStatus() == 1) {
                        startPolling();
                    }

                    if (wantsPhoneCall) {
                        listenPhoneState();
                    }
                    showCallingDialog();
                } else {
                    // A non-200 result shows the server's msg field as a toast.
                    try {
                        JSONObject json = new JSONObject(result);
                        String msg = json.getString("msg");
                        ToastHelper.show(msg, Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Among failures, only code 609 shows its message.
                if (code == 609) {
                    ToastHelper.show(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void listenPhoneState() {
        // Any earlier listener is detached first so call states are not reported twice. A fresh
        // listener also starts with its ringing and off-hook flags cleared.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneCallStateListener();

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Schedules checkPhoneEnded every 5000 ms after an initial 15000 ms delay, for example at 15
     * s, 20 s and 25 s, until the timer is cancelled or the call is flagged finished. The run
     * method executes on the timer's background thread.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer = new Timer();

            TimerTask pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (polling && (!callFinished)) {
                        Log.e("TAG", "-------------");

                        checkPhoneEnded();
                    }

                }
            };

            // Delay and period are in milliseconds.
            pollTimer.schedule(pollTask, 15000, 5000);


        }
    }


    /**
     * Ends the consult on the server, then reloads the detail so the screen shows the completed
     * state. Failures are ignored.
     */
    private void endConsult() {
        EndConsultTask endTask = new EndConsultTask(this, consultId);
        endTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                return;
            }
        });
        endTask.setSuccessListener(new ResponseHandler.SuccessListener() {


            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {

                ToastHelper.show("问诊已完成。", Toast.LENGTH_SHORT);

                // For mode 2 only, the screens between this one and the inquiry chat are closed
                // when buttons are hidden, and a reload request is sent with the consult's appId
                // and id. Its result is only logged.
                if (requestMode == 2) {
                    if (buttonsHidden) {
                        ActivityStack.finishBetween(InquireDetailActivity.class, ChatActivityForInquire.class);
                    }
                    ConsultReloadRequest reloadTask = new ConsultReloadRequest(InquireDetailActivity.this,
                            consult.appId, consult.getConsultId());
                    reloadTask.setSuccessListener(new ResponseHandler.SuccessListener() {
                        @Override
                        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                            Log.e("TAG", "---------WxService_reloadConsultAction");

                        }
                    });
                    reloadTask.setFailureListener(new ResponseHandler.FailureListener() {
                        @Override
                        public void processFail(int errorCode, String msg) {
                            return;
                        }
                    });
                    reloadTask.sendRequest();
                }

                // The completed flag is set before the reload, which then calls updateOptions with
                // the new server status.
                completed = true;
                loadDetail(false);
            }
        });
        endTask.sendRequest();
    }
}
