/*
 * Shows one patient's record to a doctor and starts the work the doctor can do with that patient.
 * The patient arrives as an intent extra. onCreate wires the views and shows the note and labels,
 * and loadPatientDetail fetches a fuller record when the passed one has no ID card number.
 * onResume reloads follow-up data through loadNearSchedule and then loadFollowPlans. Taps go
 * through onClick and onItemClickListener, and the text of the tapped entry is kept in
 * selectedItem so later doctor-picker and appointment-source callbacks know whether to continue an
 * appointment or a transfer. The following state lives in isFollowing, changes through a chain of
 * server checks started from the top-right star, and EventBus events from other screens update the
 * note, labels and schedule.
 */
package com.syteza.ngaridoctor.patient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.http.ResponseHandler;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.SmsSender;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.AddRelationPatientRequest;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.action.DelRelationPatientRequest;
import com.syteza.ngaridoctor.action.GetPatientRelation;
import com.syteza.ngaridoctor.action.IsRelationPatientRequest;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PlaceholderEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.CanCancelRelation;
import com.syteza.ngaridoctor.http.request.CommonConsultService_CheckPatientIdCard;
import com.syteza.ngaridoctor.http.request.FindNearTwoScheduleRequset;
import com.syteza.ngaridoctor.http.request.FollowChatService_GetChatTypeRequest;
import com.syteza.ngaridoctor.http.request.FollowFindPlanListByMpidRequest;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.syteza.ngaridoctor.http.response.FollowUpResponse;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.publicmodule.DevelopmentEnvCode;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationPatient;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so other modules open it by path; onCreate reads the
 * patient from the "patient" extra.
 */
@Route(path = "/patient/patientinfo")
public class PatientInfoActivity extends SysFragmentActivity {

    /**
     * Header fragment found in the layout by id. It receives the patient and the follow-up
     * response, so initViews must have looked it up before any network callback reaches it.
     */
    private PatientIntroductionFragment introductionFragment;
    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private View indicatorOne;
    private View indicatorTwo;
    private RelativeLayout actionBarLayout;
    private View guarderPartingLine;
    /**
     * Container of the tag area; after the tags lay out, refreshLabels switches its height between
     * wrap-content and the fixed space_150 dimension.
     */
    private RelativeLayout pi2mlLayout;
    private ScrollView scrollView;
    private RelativeLayout recentLayout;
    private TextView recentTimeText;
    /**
     * Null when no patient extra arrives, and then initViews shows the empty state;
     * loadPatientDetail replaces it with the server record on a successful reply.
     */
    private Patient patient;
    private LinearLayout sexBackgroundLayout;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private ImageView topRightImage;
    private ImageView topLeftImage;
    private LinearLayout noteLayout;
    private RelativeLayout tagLayout;
    private RelativeLayout describeLayout;
    private TextView describeText;
    private ImageView addTagImage;
    /**
     * Latest note text: seeded from the patient, replaced by a PatientParam event with content,
     * and handed to PatientDescribeActivity by openDescribe.
     */
    private String note;
    private FlowLayout tagFlowLayout;
    /**
     * Set from the follow-up response flag and starts at 2, so the follow-up entry opens its
     * dialog before that response arrives; onFollowClick only reacts to 0, 1 and 2.
     */
    private int FOLLOW_STATUS = 2;
    /**
     * Text of the last tapped entry. onDoctorChosen and onAppointSourceEvent compare it to pick
     * the appointment or transfer route, so it has to be set before those callbacks fire.
     */
    private String selectedItem;
    private Doctor doctor;
    private CreateModelDialog createModelDialog;
    /**
     * Label list drawn as tags. The patient record or a PatientRefresh event replaces it whole, it
     * is passed to MyLabelsActivity, and onDestroy clears it and sets it to null; a null list
     * makes refreshLabels do nothing.
     */
    private ArrayList<String> labelNames = new ArrayList<String>();
    public boolean needRefresh = true;
    private TextView addLabelText;
    private LinearLayout emptyLayout;
    /**
     * Set by loadNearSchedule. The guardian dialog, loadFollowPlans and openFollowUpPlans read it,
     * and openFollowUpPlans does nothing while it is null.
     */
    private FollowUpResponse followUpResponse;

    /**
     * Created and initialised on the first invite send, then reused for later invites.
     */
    private SmsSender smsSender;

    private boolean isFollowing = true; //判断是否关注，默认关注
    /**
     * Built by the first callPatient and shown again on later calls; the countdown handler and
     * both request listeners dismiss it.
     */
    private ConfirmDialog phoneDialog;

    /**
     * Shown only when the follow-up response flags a guardian; tapping it opens the guardian
     * details dialog.
     */
    private LinearLayout guarderLayout;
    private ArrayList<FollowPlan> followPlans;
    /**
     * Follow-up chat session id. It is empty until joinFollowChat stores the server's id, and
     * after that the chat button opens the chat directly.
     */
    public  String chatSessionId;

    /** 业务入口点击，按条目文字分发 */
    public AdapterView.OnItemClickListener onItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            // The switch keys on the visible text of the tapped cell, so if an entry's text in the
            // grid differs from every case, the tap falls to default and does nothing.
            String itemText = ((TextView) view.findViewById(R.id.gv_item_text)).getText().toString();
            // Stored before dispatch so that the doctor-picker and appointment-source callbacks,
            // which arrive later, know which flow started them.
            selectedItem = itemText;
            switch (itemText) {
                case "随访计划":
                    onFollowClick();
                    break;
                case "填写表单":
                    openWriteForm();
                    break;
                case "短信": {
                    Intent intent = new Intent(PatientInfoActivity.this, SendSingleMessageActivity.class);
                    intent.putExtra("patient", patient);
                    startActivity(intent);
                    break;
                }
                case "电话":
                    showPhoneDialog();
                    break;
                case "预约":
                    // Passes the patient and marks this screen as the caller with
                    // isFromPatientInfoActivity; the transfer entry below sends the same pair.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/appointment")
                            .withSerializable("patient", patient).withBoolean("isFromPatientInfoActivity", true)
                            .navigation(getActivity());
                    break;
                case "转诊":
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/transfer/transfer")
                            .withSerializable("patient", patient).withBoolean("isFromPatientInfoActivity", true)
                            .navigation(getActivity());
                    break;
                case "会诊":
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/consult/request")
                            .withInt("meetclinicId", Integer.valueOf(-1)).withSerializable("patient", patient)
                            .navigation(getActivity());
                    break;
                case "检查":
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/examine/hospitallist")
                            .withSerializable("patient", patient).navigation(getActivity());
                    break;
                case "处方": {
                    // Before a prescription, asks the server about the patient's ID card for this
                    // doctor with requestMode 0; the reply picks one of three outcomes below.
                    CommonConsultService_CheckPatientIdCard checkRequest = new CommonConsultService_CheckPatientIdCard();
                    CommonConsultService_CheckPatientIdCard.RequestBean bean = new CommonConsultService_CheckPatientIdCard.RequestBean();
                    bean.doctorId = Integer.parseInt(AppSession.doctorId);
                    bean.mpiId = patient.getMpiId();
                    bean.requestMode = 0;
                    checkRequest.bean = bean;
                    JsonHttpUtil.getRequest(checkRequest, new JsonHttpUtil.StringCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                // The raw JSON is read as a tree. A present data field is checked
                                // first, so a reply carrying both data and a true result opens the
                                // consult rather than a new prescription.
                                JsonNode root = JsonParse.getInstance().jsonMapper().readTree(result);
                                JsonNode data = root.get("data");
                                if (data != null) {
                                    // 已有进行中的问诊，进入问诊详情
                                    int consultId = data.asInt();
                                    // Passing hasDstail false and isTeam true means the team
                                    // checks in openConsultDetail always pass their last
                                    // condition.
                                    openConsultDetail(PatientInfoActivity.this, consultId, false, true);
                                } else if (root.get("result").asBoolean()) {
                                    RecipeDetailModel model = new RecipeDetailModel();
                                    model.patient = patient;
                                    AddRecipeService service = com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                            .navigation(AddRecipeService.class);
                                    if (service != null) {
                                        service.startActivity(getActivity(), model, false);
                                    }
                                } else {
                                    // Any other reply shows the server's msg when it has one; a
                                    // reply without msg gives no feedback.
                                    JsonNode msg = root.get("msg");
                                    if (msg != null) {
                                        ToastHelper.showShort(msg.asText());
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new JsonHttpUtil.FailCallback() {
                        @Override
                        public void onFail(int code, String error) {
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * When AppSession refuses the activity, onCreate returns right after setContentView, so no
     * views are wired, nothing registers with EventBus and no module subscriptions are made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_patientinfo);

        if (!AppSession.getInstance().isActivityAllowed(this))
            return;

        this.mContext = this;
        Intent intent = getIntent();
        this.mFragmentManager = getSupportFragmentManager();
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // With a patient, the order matters: initViews looks up the views that refreshNote and
        // loadPatientDetail fill. Without one, initViews shows the empty state and nothing is
        // loaded.
        if (intent.getSerializableExtra("patient") != null) {
            patient = (Patient) intent.getSerializableExtra("patient");
            note = patient.getNote();
            initViews();
            refreshNote();
            loadPatientDetail();
        } else {
            patient = null;
            initViews();
        }

        // Both subscriptions are bound until the DESTROY lifecycle event, so their callbacks stop
        // once the activity is destroyed.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                onDoctorChosen(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent event) {
                PatientInfoActivity.this.onAppointSourceEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * A patient that already has an ID card number counts as complete and is not fetched again.
     * Otherwise the doctor-patient relation is requested, and on success the body replaces
     * patient, the labels are redrawn and the header fragment gets the new record.
     */
    public void loadPatientDetail() {
        if (patient != null && !StringUtils.isEmpty(patient.getIdcard()))
            return;

        int doctorid = Integer.parseInt(AppSession.doctorId);

        GetPatientRelation patientrelation = new GetPatientRelation(this, doctorid, patient.getMpiId());
        patientrelation.setFailureListener(new FailureListener() {
            @Override
            public void processFail(int errno, String errmsg) {
                // The loading dialog is dismissed on both outcomes.
                LoadingDialog.dismiss();
            }
        });
        patientrelation.setSuccessListener(new SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Success is judged by finding the text "code":200 in the raw reply, not by
                // parsing it; the follow, call and consult callbacks in this class use the same
                // test.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    String relation;
                    JSONObject jsonobj;
                    try {
                        jsonobj = new JSONObject(responseInfo.result);
                        relation = jsonobj.getJSONObject("body").toString();
                        // The parsed Patient replaces the intent's copy, so every later action
                        // uses the server record.
                        patient = (Patient) JsonUtils.fromJson(relation, Patient.class);
                        // Exceptions from here on are caught and only logged, so a failure leaves
                        // the labels and header as they were even though patient has already been
                        // replaced.
                        labelNames = (ArrayList<String>) patient.getLabelNames();
                        refreshLabels();
                        introductionFragment.setPatient(patient);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        patientrelation.request();
    }

    /**
     * Looks up every view the screen uses and handles the no-patient state. It must run before any
     * loader that writes to these fields.
     */
    private void initViews() {

        // The fragment is declared in the layout, so it exists once setContentView has run.
        introductionFragment = (PatientIntroductionFragment) mFragmentManager.findFragmentById(R.id.patient_introduction);
        initViewPager();

        guarderLayout = (LinearLayout) findViewById(R.id.ll_guarder);
        tagLayout = (RelativeLayout) findViewById(R.id.lltagview);
        tagLayout.setOnClickListener(mNoDoubleClickListener);
        describeText = (TextView) findViewById(R.id.lbldescribe);
        tagFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        describeLayout = (RelativeLayout) findViewById(R.id.ll_describe);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        topLeftImage = (ImageView) findViewById(R.id.iv_top_left);
        addTagImage = (ImageView) findViewById(R.id.iv_addtag);
        addLabelText = (TextView) findViewById(R.id.tv_addLable);
        sexBackgroundLayout = (LinearLayout) findViewById(R.id.llsexbackground);
        emptyLayout = (LinearLayout) findViewById(R.id.iv_empty);
        guarderPartingLine = findViewById(R.id.guarder_parting_line);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar);
        pi2mlLayout = (RelativeLayout) findViewById(R.id.pi2ml);
        scrollView = (ScrollView) findViewById(R.id.sc);
        recentLayout = (RelativeLayout) findViewById(R.id.rl_recent);
        recentTimeText = (TextView) findViewById(R.id.recent_time);

        // 设置这些View的为可点击状态
        setClickableItems(new int[] { R.id.ll_describe, R.id.flowlayout, R.id.iv_addtag, R.id.pi2ml, R.id.llback, R.id.llrigtht, R.id.ll_guarder,R.id.chat_followup,R.id.rl_management_plan });
        // 没有患者数据
        if (null == patient) {
            // Empty state: the scroll area and the follow star are hidden, the empty view is
            // shown, and the rest of the setup is skipped.
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            topRightImage.setVisibility(View.GONE);
            return;
        } else {
            // The star is drawn from the default isFollowing of true; the server is only asked
            // when the star is tapped.
            introductionFragment.setPatient(patient);
            refreshFollowStar();
        }

        List<String> list = new ArrayList<String>();
        list.add("随访计划");
        list.add("填写表单");
        list.add("短信");
        list.add("电话");
        list.add("预约");
        list.add("转诊");
        list.add("会诊");
        list.add("检查");
        list.add("处方");
        // noteLayout is looked up only on this path, after the empty-state return.
        noteLayout = (LinearLayout) findViewById(R.id.llnote);


        if (needRefresh) {
        }

        // labelNames starts as an empty list, so the tag area is made visible here even before any
        // labels load.
        if (null != labelNames) {
            tagFlowLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * EventBus calls this on the main thread for each posted PlaceholderEvent; it only clears
     * needRefresh.
     */
    public void onEventMainThread(PlaceholderEvent event) {
        needRefresh = false;
    }

    /**
     * Loads the nearest follow-up schedule for this doctor and patient. It updates the header, the
     * guardian row and the recent-date row, then requests the first page of follow-up plans. It
     * runs on every onResume and on each InformRefreshEvent.
     */
    private void loadNearSchedule() {
        FindNearTwoScheduleRequset request = new FindNearTwoScheduleRequset();
        request.doctorid = Integer.parseInt(AppSession.doctorId);
        request.mpiId = patient.getMpiId();

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable result) {
                followUpResponse = (FollowUpResponse) result;
                // The header gets the response even when it carries no patient, but the rest of
                // the screen is only updated when it does.
                introductionFragment.setFollowUp(followUpResponse);
                if (null == followUpResponse.patient) {
                    return;
                }
                // flag becomes the status that onFollowClick checks.
                FOLLOW_STATUS = followUpResponse.flag;
                // The guardian row and the parting line are never shown together: one is visible
                // while the other is gone.
                if (followUpResponse.patient.guardianFlag) {
                    guarderLayout.setVisibility(View.VISIBLE);
                    guarderPartingLine.setVisibility(View.GONE);
                } else {
                    guarderLayout.setVisibility(View.GONE);
                    guarderPartingLine.setVisibility(View.VISIBLE);
                }
                // Only the first entry is shown, in the order the server sends the list; nothing
                // sorts it here. An empty list hides the recent row.
                List<FollowSchedule> sortedList = followUpResponse.followScheduleList;
                if (CollectionUtils.isNotEmpty(sortedList)) {
                    recentLayout.setVisibility(View.VISIBLE);
                    String formatDate = DateUtils.formatDate(sortedList.get(0)
                        .getFollowDate());
                    recentTimeText.setText(formatDate);
                } else {
                    recentLayout.setVisibility(View.GONE);
                }
                // loadFollowPlans reads followUpResponse.patient, which the check above has shown
                // to be non-null.
                loadFollowPlans(0);
                // Posting delays the scroll to the top until after the visibility changes above
                // have been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });

            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errorcode, String msg) {
            }
        });
    }

    /**
     * Reloads follow-up data each time the screen comes back to the front; nothing loads without a
     * patient.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null!=this.patient){
            loadNearSchedule();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Kept as a separate entry point that simply redraws the note and labels.
     */
    private void refreshNote() {
        loadNoteAndLabels();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.e("onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("onStop");
    }

    /**
     * Redraws the note and labels from the current patient. It is also the fallback for a
     * PatientParam event without content.
     */
    private void loadNoteAndLabels() {
        if (null == patient)
            return;
        showNote(patient.getNote());
        // Replaces the shared label list with the patient's own, so whatever patient holds
        // overwrites labels set by an earlier event.
        labelNames = (ArrayList<String>) patient.getLabelNames();
        refreshLabels();
    }

    /**
     * An empty note returns at once, so any earlier note view stays on screen rather than being
     * cleared. Otherwise the old views are removed and one inflated TextView is added, capped at
     * three lines with an ending ellipsis.
     */
    private void showNote(String note) {
        if (StringUtils.isEmpty(note)) {
            return;
        }
        noteLayout.removeAllViews();
        View noteView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_note_tv, null);
        final TextView lblNote = (TextView) noteView.findViewById(R.id.lblnote);
        if (!StringUtils.isEmpty(note)) {
            lblNote.setMaxLines(3);
            lblNote.setEllipsize(TextUtils.TruncateAt.END);
            lblNote.setText(note);
            LinearLayout.LayoutParams mLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Right margin of 30dp and bottom margin of 10dp; at a density of 2.0 that is 60 and
            // 20 pixels.
            mLayoutParams.setMargins(dpToPx(0), dpToPx(0), dpToPx(30), dpToPx(10));
            noteLayout.setLayoutParams(mLayoutParams);
            noteLayout.addView(noteView);
        }
        // The line count is only known after layout, so the check is posted to the TextView. With
        // more than two lines the describe area switches to wrap-content height; with one or two
        // it keeps the height the layout gave it.
        lblNote.post(new Runnable() {
            @Override
            public void run() {
                if (lblNote.getLineCount() > 2) {
                    LinearLayout.LayoutParams mLayoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    describeLayout.setLayoutParams(mLayoutParams);
                }
            }
        });
    }

    /**
     * 随机选取弹出框
     */
    private void showCreateModelDialog() {
        // Offers three choices: random selection opens RandomModelActivity, create opens
        // AddFollowUpActivity, and cancel only closes. The dialog is kept in a field so the
        // listener can dismiss it.
        createModelDialog = new CreateModelDialog(this, R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {


            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == R.id.tv_select) {//随机选取
                    RandomModelActivity.startWithPatient(PatientInfoActivity.this, patient);
                    createModelDialog.dismiss();
                } else if (id == R.id.tv_create) {//创建新模板
                    createModelDialog.dismiss();
                    AddFollowUpActivity.start(PatientInfoActivity.this, patient);
                } else if (id == R.id.tv_cancel) {
                    createModelDialog.dismiss();
                }
            }
        });
        // The width and gravity changes below are applied to the window of the dialog after it is
        // already showing.
        createModelDialog.show();
        //获得dialog的window窗口
        Window window = createModelDialog.getWindow();
        //设置dialog在屏幕底部
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full display width; the height is copied back unchanged, so only the width and the
        // gravity change.
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
        lp.height = createModelDialog.getWindow().getAttributes().height;
        // BOTTOM is 0x50 and CENTER_HORIZONTAL is 0x01; their bits don't overlap, so adding them
        // gives 0x51, the same as OR-ing them.
        window.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * Another screen posts this event to trigger a schedule reload, which happens only when a
     * patient is present.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        //随访
        if (null != patient) {
            loadNearSchedule();
        }

    }

    /**
     * Runs when the doctor-picker module reports a choice. For 预约 it goes to appointment source
     * selection with the patient, the doctor and a fixed KEY_DATA_INTEGER. For 转诊 it goes to the
     * transfer date screen and passes this class name as clearTopClassName. Any other entry only
     * stores the doctor.
     */
    public void onDoctorChosen(Doctor doctor) {
        this.doctor = doctor;
        if ("预约".equals(selectedItem)) {//预约
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/appointsource").withSerializable("patient", patient).withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(this.getActivity());
        } else if ("转诊".equals(selectedItem)) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("patient", patient).withString("clearTopClassName", PatientInfoActivity.class.getName()).withSerializable("doctor", this.doctor).navigation(this.getActivity());
        }
    }

    /**
     * EventBus payload with new note text; a null content means the note is redrawn from the
     * patient instead.
     */
    public static class PatientParam implements Serializable {
        public String content;

    }

    /**
     * A null event or null content redraws the note and labels from patient; otherwise the content
     * becomes the note. Empty content is stored in note, but showNote ignores it, so the old text
     * stays on screen.
     */
    public void onEventMainThread(PatientParam patientParam) {
        if (null == patientParam || null == patientParam.content) {
            loadNoteAndLabels();
        } else {
            note = patientParam.content;
            showNote(patientParam.content);
        }
    }

    /**
     * EventBus payload carrying a replacement label list.
     */
    public static class PatientRefresh implements Serializable {
        public ArrayList<String> lable;

        public PatientRefresh(ArrayList<String> lable) {
            this.lable = lable;
        }
    }

    /**
     * A null event or a null list changes nothing. Any list, even an empty one, replaces
     * labelNames and is redrawn, and an empty list shows the add-label prompt.
     */
    public void onEventMainThread(PatientRefresh patientRe) {
        if (null == patientRe) {
            return;
        } else {
            if (null != patientRe.lable) {
                labelNames = patientRe.lable;
                if (null != labelNames) {
                    tagFlowLayout.setVisibility(View.VISIBLE);
                }
                refreshLabels();
            }
        }
    }

    /**
     * Called from the AppointSourceListener subscription. Only the 预约 flow continues, to the
     * appointment submit screen with the event and the patient; for 转诊 and any other entry nothing
     * happens.
     */
    public void onAppointSourceEvent(AppointSourceEvent event) {
        if ("预约".equals(selectedItem)) {//预约
            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/appoint/appointsubmit")
                    .withString("clearTopAcitivity", PatientInfoActivity.class.getName())
                    .withSerializable("KEY_DATA_SERIALIZABLE", event)
                    .withSerializable("patient", patient)
                    .navigation(this.getActivity());
        } else if ("转诊".equals(selectedItem)) {//转诊

        }

    }


    /**
     * 显示电话对话框
     */
    private void showPhoneDialog() {
        // Confirmation before calling: the positive button runs callPatient and then closes, and
        // the negative button only closes.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(
                PatientInfoActivity.this);
        builder.setView(View.inflate(this, R.layout.ngr_patient_dialog_inquire_phone, null));

        builder.setNegativeButton(getString(R.string.ngr_patient_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPatient();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. 30dp at density 1.5 gives 45.0
     * + 0.5, which truncates to 45; at density 2.75 it gives 82.5 + 0.5 = 83. The rounding holds
     * for non-negative values.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        //四舍五入取整
        return (int) (dp * density + 0.5f);
    }

    /**
     * 刷新标签
     */

    private void refreshLabels() {
        // Rebuilds the tag views from labelNames. A null list leaves the existing tags untouched,
        // and an empty list clears them and shows the add-label prompt.
        if (null == labelNames) {
            return;
        }
        tagFlowLayout.removeAllViews();
        // Tapping any tag opens the label editor, whatever its position.
        tagFlowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                openLabels();
            }
        });
        int size = labelNames.size();
        if (size == 0) {
            addLabelText.setVisibility(View.VISIBLE);
            return;
        } else if (null != labelNames && labelNames.size() != 0)
            addLabelText.setVisibility(View.GONE);

        // Uses the same right and bottom margins as the note, 30dp and 10dp.
        RelativeLayout.LayoutParams mLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(dpToPx(0), dpToPx(0), dpToPx(30), dpToPx(10));
        tagFlowLayout.setLayoutParams(mLayoutParams);

        for (int i = 0; i < labelNames.size(); i++) {
            View tagView = LayoutInflater.from(PatientInfoActivity.this).inflate(
                    R.layout.ngr_patient_item_tag, null);

            TextView tag = (TextView) tagView.findViewById(R.id.lbltagname);
            // The size is given in raw pixels from textsize_24, so the dimension is not scaled a
            // second time.
            tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24));
            // TextView runs input filters on setText too, so a 20-character label shows only its
            // first 15 characters.
            InputFilter.LengthFilter lengthfilter = new InputFilter.LengthFilter(15);//限制长度
            tag.setFilters(new InputFilter[] { lengthfilter });//设置
            tag.setText(labelNames.get(i));
            tagFlowLayout.addView(tagView);
        }
        // After the first layout, tags that wrap onto more lines let the container wrap its
        // content; otherwise it keeps the fixed space_150 height. The listener goes after one
        // call, since its own setLayoutParams lays the screen out again.
        tagFlowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tagFlowLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (tagFlowLayout.hasLines) {
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    pi2mlLayout.setLayoutParams(mLayoutParams);
                } else {
                    float linearHeight = PatientInfoActivity.this.getResources().getDimension(
                            R.dimen.space_150);
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) linearHeight);
                    pi2mlLayout.setLayoutParams(mLayoutParams);
                }

            }

        });
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for the views passed to setClickableItems and those given
        // mNoDoubleClickListener. The right-hand area and the star image both start the follow
        // check.
        int id = v.getId();
        if (id == R.id.llback) {
            goBack();
        } else if (id == R.id.llrigtht || id == R.id.iv_top_right) {
            addRelationPatient();
        } else if (id == R.id.iv_addtag
                || id == R.id.pi2ml || id == R.id.lltagview
                || id == R.id.flowlayout) {
            openLabels();
        } else if (id == R.id.ll_describe) {
            openDescribe();
        } else if (id == R.id.ll_guarder) {
            showGuarderInfo();
        } else if (id == R.id.chat_followup) {
            // The first tap with no session asks the server to join; once chatSessionId is set,
            // later taps go straight to the chat.
            if (TextUtils.isEmpty(chatSessionId)) {
                joinFollowChat();
            } else {
                ChatFollowUpActivity.start(getActivity(), chatSessionId, patient.getMpiId(), patient.getPatientName());
            }
        } else if (id == R.id.rl_management_plan) {
            openFollowUpPlans();
        }
    }

    /**
     * Reads the guardian fields from followUpResponse, so a schedule reply must have arrived; the
     * guardian row only becomes visible after such a reply flags a guardian.
     */
    private void showGuarderInfo() {
        View dialogView = getLayoutInflater().inflate(
            R.layout.ngr_patient_view_guarderinfo, null);
        TextView nameText = (TextView) dialogView.findViewById(R.id.tv_name);
        TextView cardText = (TextView) dialogView.findViewById(R.id.tv_card);
        TextView phoneText = (TextView) dialogView.findViewById(R.id.tv_phone);
        TextView relationText = (TextView) dialogView.findViewById(R.id.tv_relation);
        TextView areaText = (TextView) dialogView.findViewById(R.id.tv_area);

        String fulladdr = followUpResponse.guardFullHomeArea;
        areaText.setText(fulladdr);
        relationText.setText(followUpResponse.relation);
        phoneText.setText(followUpResponse.guardMobile);

        // Masks the tail of the guardian's ID. An 18-character value keeps its first 14
        // characters, so ABCDEF12345678WXYZ shows as ABCDEF 12345678 ****. Any other length keeps
        // 12, shown as the first six, a space, the next six and ***, so that branch needs at least
        // 12 characters.
        String idcard = followUpResponse.guardPatientIdcard;

        if (idcard.length() == 18) {
            idcard = idcard.substring(0, 6) + " " + idcard.subSequence(6, 14) + " ****";
        } else {
            idcard = idcard.substring(0, 6) + " " + idcard.subSequence(6, 12) + " ***";
        }

        cardText.setText(idcard);
        nameText.setText(followUpResponse.guardianName);

        new ConfirmDialog.AlertDialogBuilder(this).setView(dialogView).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Passes the note field, which can be newer than patient's own note after a PatientParam
     * event, together with the patient.
     */
    private void openDescribe() {
        Intent intent = new Intent(this, PatientDescribeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("note", note);
        bundle.putSerializable("patient", patient);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Labels are tied to the relation id, so a null or zero relation id shows an error toast
     * instead of opening the editor, which otherwise receives the current list.
     */
    private void openLabels() {
        if (patient == null || patient.getRelationPatientId() == null
            || patient.getRelationPatientId() == 0) {
            ToastHelper.show(getString(R.string.ngr_patient_patientinfo_getdateerror),
                    Toast.LENGTH_SHORT);
            return;
        }
        MyLabelsActivity.startByPatientId(getActivity(),
            patient.getRelationPatientId(), labelNames);
    }

    private void showCancelFollowDialog() {

        // A signed patient is sent to CancelSignPatientActivity and no dialog is shown. Otherwise
        // a yes/no dialog confirms, and yes sends the delete-relation request that
        // cancelFollowCallback handles.
        if (patient != null && patient.getSignFlag()) {
            CancelSignPatientActivity.launch(this, patient);
            return;
        }
        final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.ngr_patient_cancel_focus));
        // Not cancellable, so only the two buttons close it.
        builder.setCancelable(false)
               .setNegativeButton("否", new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               });
        builder.setPositiveButton(getString(R.string.shi), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DelRelationPatientRequest rest =
                        new DelRelationPatientRequest(PatientInfoActivity.this, patient.getMpiId(), AppSession.doctorId);
                rest.setFailureListener(cancelFailCallback);
                rest.setSuccessListener(cancelFollowCallback);
                rest.deleteRelationPatient();
                dialog.dismiss();
            }
        }).create().show();

    }

    /** 取消关注的回调 */
    private ResponseHandler.SuccessListener cancelFollowCallback = new SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // On code 200 the star switches to not following; any other reply leaves isFollowing
            // as it was and shows a failure toast.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                isFollowing = false;
                refreshFollowStar();
                ToastHelper.show(getString(R.string.ngr_patient_cancel_follow), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_quxiaoguanzhufail),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Failures of the delete request are ignored, so the star stays as it was.
     */
    private ResponseHandler.FailureListener cancelFailCallback = new FailureListener() {

        @Override
        public void processFail(int errno, String errmsg) {

        }
    };

    private void goBack() {
        finish();
    }

    /**
     * Back finishes the activity, and the key event still goes on to the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters from EventBus, cancels the countdown timer and drops the label list. labelNames
     * is null afterwards, so refreshLabels does nothing if reached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // countdownTask always holds a task built with its own Timer, and cancelling that Timer
        // also ends its background thread.
        countdownTask.timer.cancel();
        if (null != labelNames) {
            labelNames.clear();
            labelNames = null;
        }

    }


    /**
     * Gives each hosted fragment a param object holding its layout id, matched by exact class.
     * Both business page fragments get the same layout, and any other fragment gets null.
     */
    @Override
    public Object getInstanceParam(Object fragment) {
        SysFragment.SysFragmentParam param = null;
        if (fragment.getClass() == PatientIntroductionFragment.class) {
            param = new PatientIntroductionFragment.PatientIntroductionParam();
            ((PatientIntroductionFragment.PatientIntroductionParam) param)
                    .setLayoutId(R.layout.ngr_patient_fragment_patient_introduction);
        } else if (fragment.getClass() == PatientInfoBusinessFragment.class) {
            param = new PatientInfoBusinessFragment.PatientInfoBusinessParam();
            ((PatientInfoBusinessFragment.PatientInfoBusinessParam) param)
                    .setLayoutId(R.layout.ngr_patient_fragment_patientinfo_more_business);

        }else if (fragment.getClass() == PatientInfoBusinessFragment2.class) {
            param = new PatientInfoBusinessFragment2.PatientInfoBusinessParam();
            ((PatientInfoBusinessFragment2.PatientInfoBusinessParam) param)
                    .setLayoutId(R.layout.ngr_patient_fragment_patientinfo_more_business);

        }
        return param;
    }

    /**
     * 呼叫患者
     */
    private  void callPatient() {
        // A self-call is refused: when the logged-in doctor's mobile equals the patient's, a toast
        // is shown and no request is sent.
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile()
                .equals(patient.getMobile())) {
            ToastHelper.show(getString(R.string.zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
            return;
        }
        // 0 is the what code the handler treats as "dismiss the dialog".
        int HIDE_DIALOG = 0;
        // The dialog is built only on the first call; later calls show it again. A TimerTask can
        // be scheduled only once, so later calls schedule the countdown on a new task.
        if (phoneDialog == null) {

            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setView(View.inflate(this, R.layout.ngr_patient_dialog_phone, null));
            phoneDialog = builder.create();
            phoneDialog.show();
            // Sized to 40% of the display height and 80% of its width; a 1080×1920 display gives
            // an 864×768 window.
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = phoneDialog.getWindow().getAttributes();
            attributes.height = (int) (d.getHeight() * 0.4);
            attributes.width = (int) (d.getWidth() * 0.8);
            phoneDialog.getWindow().setAttributes(attributes);
            countdownTask.setWhat(HIDE_DIALOG);
            // After 3000 ms the task sends HIDE_DIALOG, which closes the dialog even if the server
            // hasn't replied.
            countdownTask.timer.schedule(countdownTask, 3000);
        } else {
            phoneDialog.show();
            // Cancelling the old Timer drops any countdown still pending, so the new three-second
            // countdown starts from this call.
            countdownTask.timer.cancel();
            countdownTask = new CountdownTask();
            countdownTask.setWhat(HIDE_DIALOG);
            countdownTask.timer.schedule(countdownTask, 3000);
        }

        // The callback request gets both numbers, the doctor's first and then the patient's.
        List<String> phones = new ArrayList<String>();
        phones.add(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
        phones.add(patient.getMobile());
        SdkCallbackRequest request = new SdkCallbackRequest(PatientInfoActivity.this, phones);
        // A failed request closes the dialog at once.
        request.setFailureListener(new FailureListener() {
            @Override
            public void processFail(int errno, String errmsg) {
                if (phoneDialog != null) {
                    phoneDialog.dismiss();
                }

            }
        });
        request.setSuccessListener(new SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // Code 200 closes the dialog and shows a toast asking the doctor to answer; any
                // other reply shows its body text as the message.
                if (response.result.indexOf("\"code\":200") != -1) {
                    if (phoneDialog != null) {
                        phoneDialog.dismiss();
                    }
                    ToastHelper.show(getString(R.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                } else {
                    JSONObject jsonobj;
                    try {
                        jsonobj = new JSONObject(response.result);
                        ToastHelper.show(jsonobj.getString("body"),
                                Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        request.sendRequest();

    }

    /**
     * Replaced on each repeat call; onDestroy cancels whichever task is current.
     */
    private CountdownTask countdownTask = new CountdownTask();
    /**
     * Created with the activity, so messages sent from the Timer thread are handled on the thread
     * that built the activity, where the dialog can be touched. Only what 0 dismisses the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {

                if (null != phoneDialog && phoneDialog.isShowing()) {
                    phoneDialog.dismiss();

                }
            }
        };
    };

    /**
     * Each task owns its own Timer, so replacing the task also replaces the Timer. run executes on
     * that Timer's thread and only forwards the what code to handler.
     */
    private class CountdownTask extends TimerTask {
        private Timer timer = new Timer();
        private int what = 0;

        public void setWhat(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            android.os.Message msg = new android.os.Message();
            msg.what = what;
            handler.sendMessage(msg);

        }
    }

    /** 查询是否已关注的回调 */
    private ResponseHandler.SuccessListener canCancelCallback = new SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // The reply body is compared with the string true. True means the patient is already
            // followed, so the next step asks whether unfollowing is allowed. Anything else is
            // taken as not followed, and a follow request is sent at once without a confirmation.
            // Parse errors are logged and nothing more happens.
            ObjectMapper mapper = Config.jsonMapper;
            try {
                BaseResponseBody booleanData = mapper.readValue(responseInfo.result, BaseResponseBody.class);
                String data = booleanData.getBody();
                if (data.equals("true")) {
                    isFollowing = true;
                    checkCanCancelRelation();

                } else {
                    isFollowing = false;
                    addFollow();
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

    /**
     * Asks the server for the follow-up chat with toOpen false and an empty sessionId. An empty
     * session id in the reply leads to the SMS invite dialog; a non-empty one is kept and the chat
     * opens.
     */
    private void joinFollowChat() {
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId =  AppSession.doctorId;
        request.mpiId = patient.getMpiId();
        request.toOpen = false;
        request.sessionId = "";

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable s) {
                JoinFollowChatResponse joinFollowChatResponse = (JoinFollowChatResponse) s;
                String sessionId = joinFollowChatResponse.sessionId;
                boolean hasEnd = joinFollowChatResponse.hasEnd;
                    chatSessionId = sessionId;
                if (TextUtils.isEmpty(chatSessionId)) {
                    showSendInviteDialog();
                } else {
                    ChatFollowUpActivity.start(getActivity(), chatSessionId, patient.getMpiId(), patient.getPatientName());
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {
            }
        });
    }
    /**
     * Confirms sending an invite SMS. The text comes from a string resource filled with the
     * doctor's name and id, with the edition parameter from DevelopmentEnvCode appended.
     */
    private  void showSendInviteDialog(){
        ConfirmDialog.AlertDialogBuilder builder = new  ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.ngr_patient_patientinfo_sendsms));
        builder.setMessage("给患者发邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The sender is created and initialised on first use and kept for later invites.
                if (null == smsSender) {
                    smsSender = new SmsSender(PatientInfoActivity.this.getActivity());
                    smsSender.enabled = true;
                    smsSender.init();
                }
                String doctorNamesmss = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
                String env = "&edition=" + DevelopmentEnvCode.getEnvironmentCode();

                String content = PatientInfoActivity.this.getResources().getString(
                    R.string.ngr_patient_patientinfo_sms, doctorNamesmss,
                    AppSession.doctorId) + env;
                smsSender.send(null, content);
            }
        });

        final ConfirmDialog dialog = builder.create();

        // The button colours are set once the dialog is showing, when its buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface shownDialog) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(),
                        R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(),
                        R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    private ResponseHandler.FailureListener followFailCallback = new FailureListener() {

        @Override
        public void processFail(int errno, String errmsg) {
        }
    };

    /**
     * The statistics event is recorded before the reply is checked, so a failed follow is counted
     * too. Code 200 sets following and shows a toast, any other reply sets not following, and the
     * star is redrawn in both cases.
     */
    private ResponseHandler.SuccessListener addFollowCallback = new SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            EventStatistics.recordEvent(PatientInfoActivity.this,"NRD_Patient_care");
            ObjectMapper mapper = Config.jsonMapper;
            LoadingDialog.dismiss();
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                isFollowing = true;
                ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
            } else {
                isFollowing = false;
            }
            refreshFollowStar();
        }
    };

    /**
     * Loads a consult and picks the screen to open. requestMode 1, or status 3 or 9, opens the
     * detail page. Team consults in group mode 1 open a chat only when the current doctor is the
     * executing doctor or docHasChat is set, and the conversation has a last message; otherwise
     * they open the detail page. Chats route by requestMode: 2 inquire chat, 5 expert chat, 4
     * recipe chat.
     */
    public void openConsultDetail(final Activity activity, final int consultId,
                                  final boolean hasDstail, final boolean isTeam) {
        // The loading dialog shown here is dismissed by both listeners.
        LoadingDialog.show(activity);
        ConsultDetailRequest request = new ConsultDetailRequest(activity, consultId);

        request.setFailureListener(new FailureListener() {
            @Override
            public void processFail(int errno, String errmsg) {
                ToastHelper.showShort(errmsg);
                LoadingDialog.dismiss();
            }
        });

        request.setSuccessListener(new SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                LoadingDialog.dismiss();
                JSONObject jsonobj;
                Consult consult = null;
                Doctor exeDoctor = null;
                if (response.result.indexOf("\"code\":200") != -1) {
                    String consultstr;
                    String exeDocstr = "";
                    try {
                        // The consult and exeDoctor are parsed in one try. If the consult parses
                        // but exeDoctor doesn't, the catch keeps the consult and rebuilds
                        // exeDoctor from its doctorId alone, which optInt turns into 0 when
                        // absent.
                        jsonobj = new JSONObject(response.result);
                        consultstr = jsonobj.getJSONObject("body").get("consult").toString();
                        consult = (Consult) JsonUtils.fromJson(consultstr, Consult.class);

                        exeDocstr = jsonobj.getJSONObject("body").get("exeDoctor").toString();
                        exeDoctor = (Doctor) JsonUtils.fromJson(exeDocstr, Doctor.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        try {

                            jsonobj = new JSONObject(response.result);
                            Object body = jsonobj.getJSONObject("body").get("exeDoctor");
                            if (body != null) {
                                exeDoctor = new Doctor();
                                exeDoctor.doctorId = ((JSONObject) jsonobj.getJSONObject("body").get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }

                    // Without a parsed consult nothing opens and no message is shown.
                    if (consult == null) {
                        return;
                    }
                    // The session id names a group chat. The third argument asks the SDK to create
                    // the conversation when none exists, and a new empty conversation has no last
                    // message, which leads to the detail page.
                    EMConversation conversation = EMClient.getInstance().chatManager()
                        .getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                    if (consult.getRequestMode() == 1
                        || consult.getConsultStatus() == 3 || consult.getConsultStatus() == 9) {

                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId))
                            .withBoolean("isInquireTo", Boolean.valueOf(false))
                            .withInt("requestMode", Integer.valueOf(1))
                            .navigation(activity);

                    } else if (consult.getTeams() && 1 == consult.getGroupMode() && (!hasDstail || isTeam)) { //团队组
                        // The ids are compared as strings: the executing doctor's id is turned
                        // into text by prefixing an empty string, so an id of 57 becomes "57" and
                        // is compared with AppSession.doctorId.
                        if (exeDoctor != null && AppSession.doctorId.equals("" + exeDoctor.doctorId)) {
                            if (conversation == null || conversation.getLastMessage() == null) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail")
                                    .withInt("ConsultId", Integer.valueOf(consultId))
                                    .navigation(activity);
                            } else {
                                // The three mode checks are separate ifs, but at most one matches
                                // because requestMode has one value; with any other mode nothing
                                // opens.
                                if (consult.getRequestMode() == 2) {

                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/inquirechat")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withInt("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);
                                }
                                if (consult.getRequestMode() == 5) {
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/expertchat")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withInt("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);

                                }
                                if (consult.getRequestMode() == 4) {
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/recipe/chatforrecipe")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withInt("chatType", 2)
                                        .withString("bussType", "3")
                                        .withInt("inquireId", Integer.valueOf(consultId))
                                        .navigation(activity);

                                }
                            }
                        } else {
                            // For a doctor who is not the executing doctor, docHasChat allows the
                            // chat; otherwise the detail page opens, and both remaining branches
                            // open the same page.
                            if (consult.docHasChat) {
                                if (conversation == null || conversation.getLastMessage() == null) {
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail")
                                        .withInt("ConsultId", Integer.valueOf(consultId))
                                        .navigation(activity);
                                } else {
                                    if (consult.getRequestMode() == 2) {

                                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/inquirechat")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withInt("inquireId", Integer.valueOf(consultId))
                                            .navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/expertchat")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withInt("inquireId", Integer.valueOf(consultId))
                                            .navigation(activity);

                                    }
                                    if (consult.getRequestMode() == 4) {
                                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/recipe/chatforrecipe")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withInt("chatType", 2)
                                            .withString("bussType", "3")
                                            .withInt("inquireId", Integer.valueOf(consultId))
                                            .navigation(activity);

                                    }
                                }
                            } else if (consult.getTeams()) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail")
                                    .withInt("ConsultId", Integer.valueOf(consultId))
                                    .navigation(activity);
                            } else {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail")
                                    .withInt("ConsultId", Integer.valueOf(consultId))
                                    .navigation(activity);
                            }
                        }
                    } else if (consult.getTeams() && (!hasDstail || isTeam)) {
                        // Team consults that are not in group mode 1 open the detail page.
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail")
                            .withInt("ConsultId", Integer.valueOf(consultId))
                            .navigation(activity);
                    } else {
                        // Individual consults with no message history open the detail page with
                        // the consult's own requestMode; with history, the same mode routing as
                        // above applies.
                        if (conversation == null || conversation.getLastMessage() == null) {
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail")
                                .withInt("ConsultId", Integer.valueOf(consultId))
                                .withBoolean("isInquireTo", Boolean.valueOf(false))
                                .withInt("requestMode", consult.getRequestMode())
                                .navigation(activity);

                        } else {
                            if (consult.getRequestMode() == 2) {

                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/inquirechat")
                                    .withSerializable("userId", consult.getSessionID())
                                    .withInt("inquireId", Integer.valueOf(consultId))
                                    .navigation(activity);
                            }
                            if (consult.getRequestMode() == 5) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/expertchat")
                                    .withSerializable("userId", consult.getSessionID())
                                    .withInt("inquireId", Integer.valueOf(consultId))
                                    .navigation(activity);

                            }
                            if (consult.getRequestMode() == 4) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/recipe/chatforrecipe")
                                    .withSerializable("userId", consult.getSessionID())
                                    .withInt("chatType", 2)
                                    .withString("bussType", "3")
                                    .withInt("inquireId", Integer.valueOf(consultId))
                                    .navigation(activity);

                            }
                        }
                    }
                }
            }
        });

        request.loadConsultDetail();

    }

    /**
     * Reached only when the patient is already followed. A raw reply of true allows the cancel
     * dialog, any other text shows a dialog saying the follow can't be cancelled, and a failed
     * request shows nothing.
     */
    private void checkCanCancelRelation() {
        CanCancelRelation cancelReq = new CanCancelRelation();
        cancelReq.doctorId = AppSession.doctorId;
        cancelReq.mpiId = patient.getMpiId();
        JsonHttpUtil.getRequest(cancelReq, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if ("true".equals(result)) {
                    showCancelFollowDialog();
                } else {
                    final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setTitle(getString(R.string.ngr_patient_patientinfo_dialog_cantcancel));
                    builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorcode, String msg) {
            }
        });
    }

    /**
     * Asks for the chat type first. Flag 2 starts the form screen with the reply's teamId, and any
     * other flag starts it without one; the other arguments are the same in both calls.
     */
    private void openWriteForm(){
        FollowChatService_GetChatTypeRequest request = new FollowChatService_GetChatTypeRequest();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.mdpid = patient.getMpiId();

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable s) {
                FollowChatService_GetChatTypeRequest.GetChatTypeBean chatType = (FollowChatService_GetChatTypeRequest.GetChatTypeBean) s;
                if(chatType.flag!=2){
                    WriteFormActivity.start(PatientInfoActivity.this, patient.getMpiId(), patient.getPatientName(), 0, false, patient.getMobile(), false);
                }else{
                    WriteFormActivity.start(PatientInfoActivity.this, patient.getMpiId(), patient.getPatientName(), 0, false, patient.getMobile(), false,chatType.teamId);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    /**
     * Only statuses 0, 1 and 2 open the dialog, so any other flag from the server makes the
     * follow-up entry do nothing.
     */
    private void onFollowClick() {
        // 各状态下都弹出建模对话框
        if (FOLLOW_STATUS == 2) {
            showCreateModelDialog();
        }
        if (FOLLOW_STATUS == 1) {
            showCreateModelDialog();
        }
        if (FOLLOW_STATUS == 0) {
            showCreateModelDialog();
        }
    }

    /**
     * Builds a custom pager with two business pages and a pair of indicator views. The selected
     * page's indicator gets the blue drawable and the other one gets the gray drawable, and only
     * positions 0 and 1 are handled.
     */
    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        indicatorOne = findViewById(R.id.indicator1);
        indicatorTwo =findViewById(R.id.indicator2);
        ArrayList mPagerClzs = new ArrayList();
        mPagerClzs.add(PatientInfoBusinessFragment.class);
        mPagerClzs.add(PatientInfoBusinessFragment2.class);
        ArrayList<String> nametags = new ArrayList();
        nametags.add("关注我的");
        nametags.add("推荐患者");
        // Page classes and titles are matched by index: the first class goes with the first title.
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(),viewPager,mPagerClzs,nametags);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    indicatorOne.setBackground(getResources().getDrawable(R.drawable.ngr_patient_corner_bg_blue));
                    indicatorTwo.setBackground(getResources().getDrawable(R.drawable.ngr_patient_corner_bg_gray));
                }else if (position==1){
                    indicatorOne.setBackground(getResources().getDrawable(R.drawable.ngr_patient_corner_bg_gray));
                    indicatorTwo.setBackground(getResources().getDrawable(R.drawable.ngr_patient_corner_bg_blue));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);


    }
    /** 点击关注星标：先查询是否已关注 */
    public void addRelationPatient() {
        if (patient == null) {
            return;
        }
        RelationPatient rp = new RelationPatient();
        rp.mpiId = patient.getMpiId();
        rp.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();


        // Only the is-related check is sent here; its reply, handled by canCancelCallback, decides
        // between the unfollow path and addFollow.
        IsRelationPatientRequest req = new IsRelationPatientRequest(this, patient.getMpiId(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId());
        req.setSuccessListener(canCancelCallback);
        req.checkIsRelationPatient();
    }

    /**
     * Shows a loading dialog with the follow message while the relation is added; the failure
     * listener and addFollowCallback both dismiss it.
     */
    public void addFollow() {
        RelationPatient rp = new RelationPatient();
        rp.mpiId = patient.getMpiId();
        rp.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        LoadingDialog.show(this, getResources().getString(R.string.ngr_patient_guanzhudiag), false, false);
        AddRelationPatientRequest req = new AddRelationPatientRequest(this, rp);
        req.setFailureListener(new FailureListener() {
            @Override
            public void processFail(int errno, String errmsg) {
                LoadingDialog.dismiss();
            }
        });
        req.setSuccessListener(addFollowCallback);
        req.addRelationPatient();
    }

    /**
     * Makes the star visible and picks its drawable from isFollowing; initViews and the follow and
     * unfollow callbacks call it.
     */
    private void refreshFollowStar() {
        topRightImage.setVisibility(View.VISIBLE);
        if (isFollowing) {
            topRightImage.setBackgroundResource(R.drawable.ngr_patient_star_follow);
        } else {
            topRightImage.setBackgroundResource(R.drawable.ngr_patient_star_not_follow);

        }
    }

    /**
     * On Lollipop and later the status bar is made translucent and the content root stops fitting
     * system windows, so the layout draws under the status bar. The action bar is then made taller
     * by the status bar height and padded by the same amount: a 72px status bar and a 144px top
     * bar give 216px of height with 72px of top padding.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setTranslucent(this);
            ((ViewGroup) ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0)).setFitsSystemWindows(false);
            actionBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.getStatusBarHeight(this) +(int) getResources().getDimension(R.dimen.top_bar_height)
            ));
            actionBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * Does nothing until loadNearSchedule has stored a response; otherwise it passes the
     * response's patient and true to the plan screen.
     */
    public void openFollowUpPlans() {
        if (followUpResponse == null) {
            return;
        }
        AllFollowUpPlanActivity.startForManager(PatientInfoActivity.this, followUpResponse.patient,true);
    }
    /**
     * Requests one page of ten plans starting at index. The reply replaces followPlans instead of
     * appending to it, so only the latest page is kept.
     */
    private void loadFollowPlans(int index) {
        FollowFindPlanListByMpidRequest request = new FollowFindPlanListByMpidRequest();
        request.mpiId = followUpResponse.patient.getMpiId();
        request.doctorid = Integer.valueOf(AppSession.doctorId);
        request.index = index;
        request.num = 10;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable result) {
                FollowFindPlanListByMpidResponse response = (FollowFindPlanListByMpidResponse) result;
                followPlans = response.followPlanList;
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errorcode, String msg) {
            }
        });
    }




    /**
     * Left empty, so item clicks that reach this override do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
