/*
 * Collects and submits a consultation request, in mode 1 or mode 2 as held in requestType. The
 * doctor picks a patient, invites doctors and fills in a first diagnosis, a condition summary,
 * attachments and, in mode 2, the expected title, departments and time. Results from picker
 * screens come back mostly as sticky EventBus events handled by the onEventMainThread overloads,
 * and also through ModuleDispatcher and onActivityResult. All of them write into shared fields
 * such as selectedPatient, selectedDoctors and the expectation strings. Submitting builds a
 * MeetClinic in submitRequest. If attachments must be uploaded first, submission continues from
 * the List<Otherdoc> event. After the request is created, onApplySuccess asks for the charge
 * status and opens either the detail screen or the pay screen.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.i.ClearFocusTimePickerDialog;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RequestMeetClinic_RequestMeetClinicAction;
import com.syteza.ngaridoctor.consultation.bean.DicBean;
import com.syteza.ngaridoctor.consultation.data.DoctorListAdapter;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;
import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会诊申请
 */

@Route(path = "/consult/request")
public class ConsultationRequestActivity extends SysFragmentActivity implements ConsultationCalendarFragment.DateSelectCallback {


    /**
     * 1 普通会诊 2 会诊中心会诊
     */
    private int requestType;

    /**
     * 以下是 Intent 传递字段
     */
    private Patient intentPatient;   //从 Intent 中获取
    /**
     * Read from the "doctor" extra in resloveIntent; when present, initState passes it to
     * addDoctor so it starts in the invite list.
     */
    private Doctor intentDoctor;
    /**
     * Comes from the "meetclinicId" extra and is -1 when that extra is absent; only values above
     * zero make initState load an existing request to prefill the form.
     */
    private int meetClinicId;

    /**
     * 会诊中心申请时显示的期望职称、期望科室，以及期望会诊时间
     */
    private RelativeLayout doctorTitleLayout;
    private RelativeLayout expectDepartmentLayout;
    private RelativeLayout expectTimeLayout;
    private TextView doctorTitleView;   //期望医生职称tv
    private TextView expectDepartmentView;  //期望科室tv
    private TextView expectTimeView;    //期望会诊时间tv
    /**
     * Uses the "yyyy-MM-dd HH:mm" form, written by the date picker or the time picker;
     * submitRequest sends it as the expected time only when it is non-empty.
     */
    private String expectTimeText;  // 期望会诊时间

    /**
     * Set only by the DicItem event; its key is sent as the expected profession when not null.
     */
    private DicItem profession;    // 期望专业
    /**
     * Set by the ProTitle event and sent back to the title selector so the current choice is
     * passed along; its key is submitted when not null.
     */
    private ProTitle proTitle;      //期望职称

    /**
     * Comma-joined ids built by the DicBean event, e.g. "3,7"; reset to an empty string when an
     * invited doctor is removed.
     */
    private String departIds;   //所选科室id
    private String departNames; //所选科室名称
    /**
     * Formats and parses expectTimeText for the date picker; created in onCreate with the default
     * locale.
     */
    private SimpleDateFormat dateFormat;    //选择预期会诊时间的SimpleDateFormat
    /**
     * Zero-padded hour and minute strings written only by the time picker, e.g. hour 9 gives "09".
     */
    private String hourText; //选择预期会诊时间——时
    private String minuteText;   //选择预期会诊时间——分

    /**
     * The departments chosen so far, handed to ConsultationExpectDicListActivity so it can show
     * them; replaced by each DicBean event and cleared when a doctor is removed.
     */
    private ArrayList<DicBean> expectDicBeans = new ArrayList<>();  //传给科室的列表


    /**
     * The logged-in doctor, set in onCreate. It is the requester in submitRequest and is checked
     * so that it is neither the patient nor one of the invited doctors.
     */
    private Doctor doctor;                              //申请医生信息
    /**
     * Wraps the selectedDoctors list itself, so code changes that list and then calls
     * notifyDataSetChanged.
     */
    private DoctorListAdapter<Doctor> doctorAdapter;
    private FullyLinearLayoutManager layoutManager;

    /**
     * Null until a Patient event passes the checks in onEventMainThread(Patient); submitting
     * requires it to be set.
     */
    private Patient selectedPatient;

    /**
     * 选择患者
     */
    private LinearLayout patientInfoLayout;

    /**
     * Tapping this row opens the patient picker; it is disabled when the screen was started with
     * isFromSdk.
     */
    private LinearLayout choosePatientLayout;
    private RelativeLayout chooseLayout;
    private TextView patientNameView;
    private TextView patientTypeView;

    private TagFlowLayout patientTagLayout;
    private ImageView sexImage;
    private TextView ageView;
    private LinearLayout patientSexLayout;
    private ImageView patientImage;

    /**
     * 邀请医生
     */
    private RelativeLayout inviteLayout;

    /**
     * 初步诊断
     */
    private TextView firstDiagnosisView;

    /**
     * 病情摘要
     */
    private SysEditText conditionEdit;

    /**
     * 转诊材料
     */
    private AddDocListFragment docListFragment;


    /**
     * Supplies the construction parameters for the fragments this activity hosts, matched by exact
     * class. The top bar gets its layout, back icon and title, with a larger title size in
     * landscape. AddDocListFragment gets its layout and a null doctor. Any other class gets null.
     */
    @Override
    public Object getInstanceParam(Object t) {
        if (t.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParam.setText(this.getResources().getText(R.string.ngr_consult_consultation_huizhenshenqing).toString());
            if (OrientationUtils.isLandscape(this)) {
                topbarParam.setTitleTextSize(this.getResources().getDimensionPixelOffset(R.dimen.textsize_48));
            }

            return topbarParam;
        } else if (t.getClass() == AddDocListFragment.class) {
            AddDocListFragment.TransferDocListParam param = new AddDocListFragment.TransferDocListParam();
            param.setLayoutId(R.layout.ngr_consult_fragment_transfer_doc_list);
            param.setDoctor(null);
            return param;
        }
        return null;
    }

    /**
     * Handles the top bar's back view. It compares the form with the baseline loaded from an
     * existing request (all null for a new one) and asks before leaving if anything differs or any
     * doctor was invited. Example: on a new request where only the condition summary was typed,
     * patientCondition is null and the text is non-empty, so the quit/keep-writing dialog appears.
     */
    @Override
    public void handle(View view, Object data) {

        if (view != null && view.getId() == R.id.left) {
            boolean shouldAlertDialog = false;

            // The patient counts as changed when one was picked with no loaded request, or when
            // the picked patient's mpiId differs from the loaded one.
            if ((detailPatient == null && selectedPatient != null) || (detailPatient != null && detailPatient.getMpiId() != selectedPatient.getMpiId())) {
                shouldAlertDialog = true;
            }

            if (diagnosisName == null && !StringUtils.isEmpty(firstDiagnosisView.getText().toString())
                    || diagnosisName != null && !diagnosisName.equals(firstDiagnosisView.getText().toString())) {
                shouldAlertDialog = true;
            }

            if (patientCondition == null && !StringUtils.isEmpty(conditionEdit.getText().toString())
                    || patientCondition != null && !patientCondition.equals(conditionEdit.getText().toString())) {
                shouldAlertDialog = true;
            }

            // Invited doctors are never loaded from an existing request, so having any means the
            // user added them here.
            if (selectedDoctors != null && selectedDoctors.size() > 0) {
                shouldAlertDialog = true;
            }

            if (shouldAlertDialog) {
                final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_followup_shouldback);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_quit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsultationRequestActivity.this.finish();
                    }
                });

                builder.setNegativeButton(R.string.ngr_consult_keep_write, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final ConfirmDialog dialog = builder.create();
                // Button colors are applied in onShow, once the dialog is showing and its buttons
                // can be fetched.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(ConsultationRequestActivity.this, R.color.ngr_textColorPrimary));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(ConsultationRequestActivity.this, R.color.textColorBlue));
                    }
                });
                dialog.show();
            } else {
                // Nothing differs from the baseline, so the screen closes without asking.
                super.finish();
            }
        }
    }


    /**
     * Opens the screen for a request; pass a meetclinicID above zero to prefill from an existing
     * request. This overload leaves requestType at its default of 1 in resloveIntent.
     */
    public static void start(Context context, int meetclinicID, Patient patient) {
        Intent intent = new Intent(context, ConsultationRequestActivity.class);
        intent.putExtra("meetclinicId", meetclinicID);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * Same as above, with an explicit request mode, 1 or 2.
     */
    public static void start(Context context, int meetclinicID, Patient patient, int requestType) {
        Intent intent = new Intent(context, ConsultationRequestActivity.class);
        intent.putExtra("meetclinicId", meetclinicID);
        intent.putExtra("patient", patient);
        intent.putExtra("requestType", requestType);
        context.startActivity(intent);
    }


    /**
     * Also sets isFromSdk, which disables the patient chooser in initState.
     */
    public static void start(Context context, int meetclinicID, Patient patient, int requestType, boolean isFromSdk) {
        Intent intent = new Intent(context, ConsultationRequestActivity.class);
        intent.putExtra("meetclinicId", meetclinicID);
        intent.putExtra("patient", patient);
        intent.putExtra("requestType", requestType);
        intent.putExtra("isFromSdk", isFromSdk);
        context.startActivity(intent);
    }

    /**
     * Filled from the "isFromSdk" extra, false by default.
     */
    private boolean fromSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the form layout and places the top bar fragment before any views are looked up
        // below.
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_apply, R.id.topbar_fragment, -1);
        // If the session refuses this activity, onCreate stops here and no view, list or event
        // registration below is set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }

        expectTimeLayout = (RelativeLayout) findViewById(R.id.layout_expect_time);
        expectDepartmentLayout = (RelativeLayout) findViewById(R.id.layout_expect_department);
        doctorTitleLayout = (RelativeLayout) findViewById(R.id.layout_doctor_title);

        expectTimeView = (TextView) findViewById(R.id.tv_expect_time);
        expectDepartmentView = (TextView) findViewById(R.id.tv_expect_department);
        doctorTitleView = (TextView) findViewById(R.id.tv_doctor_title);

        choosePatientLayout = (LinearLayout) findViewById(R.id.ll_choosePatient);
        patientInfoLayout = (LinearLayout) findViewById(R.id.llPatientInfo);
        chooseLayout = (RelativeLayout) findViewById(R.id.llchoose);
        patientNameView = (TextView) findViewById(R.id.tv_patientName);
        patientTypeView = (TextView) findViewById(R.id.tv_patientType);
        patientImage = (ImageView) findViewById(R.id.patientImg);

        patientTagLayout = (TagFlowLayout) findViewById(R.id.patienttag);
        ageView = (TextView) findViewById(R.id.lblage);
        sexImage = (ImageView) findViewById(R.id.imgsex);
        patientSexLayout = (LinearLayout) findViewById(R.id.llPatientSex);

        inviteLayout = (RelativeLayout) findViewById(R.id.layout_yaoqingyisheng);

        firstDiagnosisView = (TextView) findViewById(R.id.chubuzhenduan);
        conditionEdit = (SysEditText) findViewById(R.id.bingqingzhaiyao);
        docListFragment = (AddDocListFragment) mFragmentManager.findFragmentById(R.id.doc_fragment);
        // Attachments are capped at 100 entries.
        docListFragment.setMaxCount(100);

        // Clicks on these ids are routed to onClick.
        setClickableItems(new int[]{R.id.ll_choosePatient, R.id.layout_yaoqingyisheng, R.id.layout_chubuzhenduan, R.id.confirm_button
                , R.id.layout_expect_time, R.id.layout_expect_department, R.id.layout_doctor_title});

        // The list must exist before initRecyclerView, whose adapter keeps this same list, and
        // before initState, which may add the intent doctor to it.
        selectedDoctors = new ArrayList<>();
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initRecyclerView(selectedDoctors);
        initState();

        // Sticky registration means events already posted, for example a patient or doctor chosen
        // just before, are delivered as soon as this runs; onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);

        // Counted once per fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_Consultation_start");

        }

        //接收其他模块选中的医生
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor data) {
                handleDoctor(data);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }
    /**
     * Doctors chosen in other modules arrive here through ModuleDispatcher and go through the same
     * checks as EventBus doctors.
     */
    private void handleDoctor(Doctor doctor) {
        onEventMainThread(doctor);
    }

    /**
     * Adds a picked doctor to the invite list after checks, in this order: mode 1 rejects
     * consultation-center doctors; the picker screen is closed; then the doctor is rejected if it
     * is the picked patient, the requester, a second doctor in mode 2, or already invited. Each
     * rejection shows a toast and leaves the list unchanged.
     */
    public void onEventMainThread(Doctor event) {
        if (requestType == 1 && event.meetCenter) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_cannot_selec_meetcenter, Config.shortTimeout);
            return;
        }
        // Mode 2 closes the consultation-center doctor list; mode 1 clears the activities stacked
        // above this one.
        if (requestType == 2) {
            ActivityStack.finishInstances(DoctorListForConsultationCenterActivity.class);
        } else {
            this.clearThisTopActivity();
        }

        Doctor doctor = event;
        if (doctor == null) {
            return;
        }

        // Compares the patient's id card with the doctor's id number, so one person cannot be both
        // patient and invitee.
        if (selectedPatient != null && selectedPatient.getIdcard().equals(doctor.getIdNumber())) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_butongrenshenqing, Config.shortTimeout);
            return;
        }

        if (this.doctor != null && !StringUtils.isEmpty(this.doctor.getIdNumber()) && this.doctor.getIdNumber().equals(doctor.getIdNumber())) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortTimeout);
            return;
        }

        boolean isSame = false;
        int count = selectedDoctors.size();
        //会诊中心只能邀请一位医生
        if (requestType == 2 && CollectionUtils.isNotEmpty(selectedDoctors) && selectedDoctors.size() != 0) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_one_doctor_allowed, Config.shortTimeout);
            return;
        }
        // Team entries, entries without a doctor id and an empty list skip this duplicate check.
        if (doctor.teams || doctor.getDoctorId() == null || count <= 0) {

        } else {
            for (int i = 0; i < count; i++) {
                if (doctor.getDoctorId().equals(selectedDoctors.get(i).getDoctorId())) {
                    isSame = true;
                    break;
                }
            }
        }

        if (isSame) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_yijingyaoqingtishi, Config.shortTimeout);

            return;
        }

        // Repeats the id match for any entry with an id, so a team doctor whose id is already
        // invited, skipped above, is caught here with the second toast.
        for (int i = 0; i < count; i++) {
            if (doctor.getDoctorId() != null && doctor.getDoctorId().equals(selectedDoctors.get(i).getDoctorId())) {
                isSame = true;
                break;
            }
        }

        if (isSame) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_yijingyaoqingtishi2, Config.shortTimeout);
            return;
        }


        // The list holds at most five doctors; at five the invite row is hidden so no more can be
        // picked.
        if (selectedDoctors.size() < 5) {
            selectedDoctors.add(doctor);
            doctorAdapter.notifyDataSetChanged();
        }

        if (selectedDoctors.size() >= 5) {
            inviteLayout.setVisibility(View.GONE);
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
        }

        // In mode 2 the invite row hides after the first doctor.
        if (requestType == 2 && selectedDoctors.size() >= 1) {
            inviteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the sticky registration in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies the intent values read by resloveIntent, so these fields must be set before this
     * runs. An existing request is fetched asynchronously and fills the form when it returns. An
     * intent patient is accepted at once by opening the awaitingPatient gate. The expected title
     * and department rows are shown or hidden by mode.
     */
    private void initState() {
        if (fromSdk) {
            choosePatientLayout.setEnabled(false);
        }

        typeText = getText(R.string.ngr_consult_consultation_putonghuizhen).toString();
        // With the -1 default, no detail request is sent and the form starts empty.
        if (meetClinicId > 0) {
            GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
            request.clinicId = meetClinicId;
            request.doctorId = doctor.getDoctorId();

            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable object) {
                    // On success the form is filled from the response; on failure only a toast is
                    // shown and the form stays as it is.
                    detailResponse = (MeetClinicDetailResponse) object;
                    fillFromDetail();
                }

            }, new JsonHttpUtil.FailCallback() {

                @Override
                public void onFail(int errorCode, String message) {
                    ToastHelper.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumTimeout);
                }
            });
        }

        if (intentPatient != null) {
            // Without opening the gate first, onEventMainThread(Patient) would ignore this
            // patient.
            awaitingPatient = true;
            onEventMainThread(intentPatient);
        }

        if (intentDoctor != null) {
            addDoctor(intentDoctor);
        }
        // Mode 2 shows the expected title and department rows and mode 1 hides them; any other
        // value leaves them as inflated.
        if (requestType == 2) {
            doctorTitleLayout.setVisibility(View.VISIBLE);
            expectDepartmentLayout.setVisibility(View.VISIBLE);
        } else if (requestType == 1) {
            doctorTitleLayout.setVisibility(View.GONE);
            expectDepartmentLayout.setVisibility(View.GONE);
        }

    }

    private MeetClinicDetailResponse detailResponse;
    /**
     * Baseline from a loaded request, which handle compares the form against to decide whether
     * leaving needs confirmation; all stay null for a new request.
     */
    private Patient detailPatient;
    private String diagnosisName;
    private String patientCondition;
    private String typeText;
    private String leaveMess;

    /**
     * Fills the form from detailResponse. The patient goes through the normal patient handler with
     * the gate opened, so the same id checks apply. The diagnosis and condition fields are filled
     * and the baseline values are stored. Each stored other-doc is wrapped with no local picture
     * path and plusFlag false before being added to the attachment fragment.
     */
    private void fillFromDetail() {
        awaitingPatient = true;
        onEventMainThread(detailResponse.patient);

        conditionEdit.setText(detailResponse.meetClinic.getPatientCondition());
        firstDiagnosisView.setText(detailResponse.meetClinic.getDiagianName());

        detailPatient = detailResponse.patient;

        typeText = detailResponse.meetClinic.meetClinicTypeText;
        leaveMess = detailResponse.meetClinic.getLeaveMess();
        diagnosisName = detailResponse.meetClinic.getDiagianName();
        patientCondition = detailResponse.meetClinic.getPatientCondition();

        List<DocTransferBean> docList = new ArrayList<>();
        for (int i = 0, size = detailResponse.cdrOtherdocs.size(); i < size; i++) {
            DocTransferBean bean = new DocTransferBean();
            bean.otherDoc = detailResponse.cdrOtherdocs.get(i);
            bean.picPath = null;
            bean.plusFlag = false;
            docList.add(bean);
        }

        docListFragment.addDocs(docList);

    }

    /**
     * Reads launch extras with defaults: meetclinicId -1, requestType 1, isFromSdk false, and null
     * for missing patient or doctor.
     */
    @Override
    public void resloveIntent(Intent intent) {
        intentPatient = (Patient) intent.getSerializableExtra("patient");
        intentDoctor = (Doctor) intent.getSerializableExtra("doctor");
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        requestType = intent.getIntExtra("requestType", 1);
        fromSdk = intent.getBooleanExtra("isFromSdk", false);
    }


    /**
     * Dispatches clicks registered in onCreate: patient choice, doctor invitation, first
     * diagnosis, submit, expected time, expected department and doctor title.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_choosePatient) {
            // Opening the gate here lets the next Patient event from the picker be accepted.
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
            awaitingPatient = true;
        } else if (id == R.id.layout_yaoqingyisheng) {
            if (requestType == 1) {

                // Mode 1 opens the general doctor selector with the integer 2 under
                // KEY_DATA_INTEGER; mode 2 opens the consultation-center doctor list.
                ARouter.getInstance().build("/select/main")
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(2)).navigation(getActivity());
            } else if (requestType == 2) {
                DoctorListForConsultationCenterActivity.launch(this, 2);
            }

        } else if (id == R.id.layout_chubuzhenduan) {
            // Started for result with request code 1; onActivityResult reads the diagnosis back.
            ARouter.getInstance().build("/transfer/firststepdiagnosis")
                    .withBoolean("isClinic", true)
                    .navigation(this, 1);
        } else if (id == R.id.confirm_button) {
            // Submit checks, in order: a patient is picked, at least one doctor is invited, the
            // diagnosis is filled, the condition is filled and the patient is not among the
            // invited doctors. The first failure stops the submit.
            if (selectedPatient == null) {
                final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_consultation_xuanzehuizhenhuanzhe);
                // The negative slot carries the OK label and opens the patient picker; the
                // positive slot carries cancel and only dismisses.
                builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ARouter.getInstance().build("/transfer/selectpatient").navigation(ConsultationRequestActivity.this);
                        awaitingPatient = true;
                    }
                });

                builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

                return;
            }

            if (selectedDoctors.size() == 0) {
                final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_consultation_yaoqingyishengqueren);
                // As with the patient dialog, the OK label sits on the negative slot and opens the
                // doctor picker for the current mode.
                builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestType == 1) {
                            ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(2)).navigation(getActivity());
                        } else if (requestType == 2) {
                            DoctorListForConsultationCenterActivity.launch(ConsultationRequestActivity.this, 2);
                        }
                    }
                });

                builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

                return;
            }

            if (StringUtils.isEmpty(firstDiagnosisView.getText().toString())) {
                ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_chubuzhenduankong, Config.shortTimeout);
                firstDiagnosisView.requestFocus();
                return;
            }

            if (StringUtils.isEmpty(conditionEdit.getText().toString())) {
                ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_bingqingzhaiyaokong, Config.shortTimeout);
                conditionEdit.requestFocus();
                return;
            }

            int count = selectedDoctors.size();

            boolean isSame = false;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Repeats the patient-versus-invitee check here as well as in
                    // onEventMainThread(Patient).
                    if (selectedPatient.getIdcard().equals(selectedDoctors.get(i).getIdNumber())) {
                        isSame = true;
                        break;
                    }
                }
            }

            if (isSame) {
                ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_butongrenshenqing2, Config.shortTimeout);
                return;
            }

            List<Otherdoc> docList = new ArrayList<>();
            // With one or no entries nothing is uploaded and the request is sent with an empty doc
            // list. Otherwise only the upload starts here; submitRequest is then reached from
            // onEventMainThread(List<Otherdoc>).
            if (docListFragment.getDocs().size() <= 1) {
                submitRequest(docList);
            } else {
                PublicTagView.uploadPictures(docListFragment.getDocs(), this, doctor.getDoctorId());
            }

        } else if (id == R.id.layout_expect_time) {
            showDatePicker();
        } else if (id == R.id.layout_expect_department) {
            // The department list is scoped by the first invited doctor's organ, so a doctor must
            // be invited first.
            if (CollectionUtils.isNotEmpty(selectedDoctors)) {
                ConsultationExpectDicListActivity.start(this, expectDicBeans, selectedDoctors.get(0).getOrgan());
            } else {
                ToastHelper.show("请先邀请会诊医生");
            }


        } else if (id == R.id.layout_doctor_title) {
            // Passes the current title so the selector receives it, and flags the call as coming
            // from the consultation center.
            ARouter.getInstance().build("/select/protitle")
                    .withSerializable("proTitle", proTitle)
                    .withBoolean("fromConsulationCenter", true)
                    .navigation(getActivity());

        }
    }

    /**
     * 显示日期选择
     */
    private void showDatePicker() {

        // Shows a year-to-minute picker (no seconds) that starts at the current expected time, or
        // at now when none is set. A pick at or before now shows a notice and keeps the old value.
        // Example: at 10:00 picking 09:30 gives a negative difference, so the text is not changed.
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (date.getTime() - System.currentTimeMillis() <= 0) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                expectTimeText = dateFormat.format(date);
                expectTimeView.setText(expectTimeText);

            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setDate(getExpectCalendar())
                .build().show();
    }

    /**
     * An empty expected-time text means now; otherwise the shown text is parsed back with
     * dateFormat.
     */
    private Calendar getExpectCalendar() {
        if (StringUtils.isEmpty(expectTimeView.getText().toString())) {
            return Calendar.getInstance();
        } else {
            return parseCalendar(expectTimeView.getText().toString());
        }
    }

    /**
     * If the text does not match "yyyy-MM-dd HH:mm", the parse error is printed and the calendar
     * keeps the current time.
     */
    private Calendar parseCalendar(String timeText) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(timeText));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }


    /**
     * 显示时间选择
     */
    private void showTimePicker(Date date) {
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        ClearFocusTimePickerDialog dialog = new ClearFocusTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {


            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                hourText = hourOfDay >= 10 ? "" + hourOfDay : "0" + hourOfDay;
                minuteText = minute >= 10 ? "" + minute : "0" + minute;
                // Calendar.MONTH counts from 0, hence the +1 before padding.
                String month = calendar.get(Calendar.MONTH) + 1 >= 10 ?
                        String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String day = calendar.get(Calendar.DATE) >= 10 ? String.valueOf(calendar.get(Calendar.DATE)) : "0" + String.valueOf(calendar.get(Calendar.DATE));
                expectTimeText = calendar.get(Calendar.YEAR) + "-" + month + "-" + day + " " + hourText + ":" + minuteText;

                // The same at-or-before-now rule as the date picker; a rejected time leaves the
                // shown text alone, though expectTimeText has already been overwritten.
                if (DateUtils.parseMillisMinute(expectTimeText) - System.currentTimeMillis() <= 0) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                expectTimeView.setText(expectTimeText);

            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        // The title shows year, month, day and the weekday from DateUtils.getChineseWeekday.
        dialog.setTitle(calendar.get(Calendar.YEAR) + getString(R.string.ngr_consult_year) + (calendar.get(Calendar.MONTH) + 1) + getString(R.string.ngr_consult_month) + calendar.get(Calendar.DAY_OF_MONTH)
                + getString(R.string.ngr_consult_day) + DateUtils.getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
        dialog.show();
        // The button is colored after show(), once the dialog is on screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.textColorBlue));

    }


    /**
     * Shared by reference with doctorAdapter; every add or remove must be followed by
     * notifyDataSetChanged.
     */
    private List<Doctor> selectedDoctors;

    /**
     * Builds the invited-doctor list with a full-height linear manager and dividers. A long press
     * asks to remove a doctor; a tap opens that doctor's info screen.
     */
    private void initRecyclerView(List<Doctor> doctors) {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new FullyLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, getResources().getColor(R.color.horizontalDivider)));
        doctorAdapter = new DoctorListAdapter<>(doctors, R.layout.ngr_consult_view_doctor_card);
        mRecyclerView.setAdapter(doctorAdapter);


        doctorAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View v, int position, Object data) {
                showDeleteDialog(v, position, (Doctor) data);
            }

            public void showDeleteDialog(View view, final int position, final Doctor doctor) {
                final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ConsultationRequestActivity.this);
                builder.setMessage(R.string.ngr_consult_quedingshanchu);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen departments depend on the first doctor's organ, so removing
                        // any doctor clears them.
                        departIds = "";
                        departNames = "";
                        expectDicBeans.clear();
                        expectDepartmentView.setText("");
                        selectedDoctors.remove(position);
                        doctorAdapter.notifyDataSetChanged();
                        // Recomputes the invite row for the five-doctor cap. In mode 2 removing
                        // the only doctor brings the row back.
                        if (selectedDoctors.size() >= 5) {
                            inviteLayout.setVisibility(View.GONE);
                        } else {
                            inviteLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
            }


        });
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View child, int position, Object data) {
                showDoctorInfo(child, position, (Doctor) data);
            }

            public void showDoctorInfo(View view, final int position, final Doctor doctor) {
                DoctorUtils.startDoctorInfo(ConsultationRequestActivity.this, doctor.getDoctorId());
            }
        });
    }

    /**
     * Reached with the uploaded docs after the upload path in onClick; a null or empty list does
     * not submit.
     */
    public void onEventMainThread(List<Otherdoc> docs) {
        if (docs != null && (docs == null || docs.size() != 0)) {
            submitRequest(docs);
        }
    }

    /**
     * Gate for onEventMainThread(Patient). It is opened just before a patient is expected (picker
     * opened, intent patient, loaded request) and closed by the first accepted event, so other
     * sticky Patient events are ignored.
     */
    private boolean awaitingPatient = false;

    /**
     * Shows the loading dialog, which both callbacks dismiss, and fills a MeetClinic. The
     * requester is the logged-in doctor and department, the diagnosis code is fixed to "1" and the
     * answer phone is the patient's mobile. Expectations are included only when set, and the pay
     * flag is 0. Each invited doctor becomes one target entry, and the request is sent with the
     * given docs.
     */
    private void submitRequest(List<Otherdoc> docList) {
        LoadingDialog.show(this);

        MeetClinic meetClinic = new MeetClinic();

        meetClinic.setMpiid(selectedPatient.getMpiId());
        meetClinic.setRequestDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
        meetClinic.setRequestOrgan(doctor.getOrgan());
        meetClinic.setRequestDoctor(doctor.getDoctorId());
        meetClinic.setDiagianCode("1");
        meetClinic.setDiagianName(firstDiagnosisView.getText().toString());
        meetClinic.setPatientCondition(conditionEdit.getText().toString());
        meetClinic.setAnswerTel(selectedPatient.getMobile());
        meetClinic.expectDepartIds = departIds;
        meetClinic.expectDepartNames = departNames;
        if (!StringUtils.isEmpty(expectTimeText)) {
            meetClinic.setExpectTime(DateUtils.parseDateAuto(expectTimeText));
        }
        if (profession != null) {
            meetClinic.setExpectProfession(profession.getKey());
        }
        if (proTitle != null) {
            meetClinic.setExpectProtitle(proTitle.getKey());
        }
        meetClinic.setRequestMode(requestType);


        meetClinic.setPayflag(0);

        List<RequestMeetClinic_RequestMeetClinicAction.Param2> param2s = new ArrayList<>();
        int count = selectedDoctors.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {

                RequestMeetClinic_RequestMeetClinicAction.Param2 param = new RequestMeetClinic_RequestMeetClinicAction.Param2();
                // The target department is left unset when the doctor has none.
                if (selectedDoctors.get(i).getDepartment() != null) {
                    param.targetDepart = selectedDoctors.get(i).getDepartment();
                }
                param.targetDoctor = selectedDoctors.get(i).getDoctorId();
                param.targetOrgan = selectedDoctors.get(i).getOrgan();
                param2s.add(param);
            }
        }


        RequestMeetClinic_RequestMeetClinicAction action = new RequestMeetClinic_RequestMeetClinicAction(ConsultationRequestActivity.this,
                meetClinic, param2s, docList);
        action.setSuccessListener(successCallback);
        action.setFailureListener(failCallback);
        action.requestMeetClinic();
    }

    /**
     * A transport failure only dismisses loading and toasts; the form stays filled so the user can
     * retry.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int httpCode, String message) {
            LoadingDialog.dismiss();

            ToastHelper.showResourceInContext(ConsultationRequestActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
        }

    };

    /**
     * Classifies the raw reply text by searching for a code. 200 parses the body as the new
     * request id and goes to onApplySuccess; 609 shows the server's message in a dialog; anything
     * else toasts failure. Example: a reply containing "code":200 with body "123" leads to
     * onApplySuccess(123).
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();

            if (responseInfo.result.indexOf("\"code\":200") != -1) {

                EventStatistics.onEvent(ConsultationRequestActivity.this, "NRD_Consultation_success");
                // Tells other screens listening for InformRefreshEvent to refresh now that a
                // request exists.
                EventBus.getDefault().post(new InformRefreshEvent());
                BaseResponseBody body = null;
                ObjectMapper jsonMapper = Config.jsonMapper;
                try {
                    body = jsonMapper.readValue(responseInfo.result, BaseResponseBody.class);
                    String bodyid = body.getBody();
                    int ids = Integer.valueOf(bodyid).intValue();
                    onApplySuccess(ids);

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                ObjectMapper jsonMapper = Config.jsonMapper;
                BaseResponseMsg msg = null;
                try {
                    msg = jsonMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the 609 reply cannot be parsed, msg stays null and nothing is shown.
                if (msg != null) {
                    final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(msg.getMsg());
                    builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_haode, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            } else {
                ToastHelper.showResourceInContext(ConsultationRequestActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);

            }
        }
    };

    /**
     * Any OK result is treated as the diagnosis pick, since that is the only activity started for
     * result here. The diagnosis text is shown and its class code kept as the view tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String zhenduan = data.getStringExtra("zhenduan");
            String classCode = data.getStringExtra("classCode");

            firstDiagnosisView.setText(zhenduan);
            firstDiagnosisView.setTag(classCode);

        }
    }

    /**
     * Accepts a patient only when the gate is open and the patient is non-null. It rejects the
     * patient if it is the logged-in doctor or one of the invited doctors, matched by id card.
     * Otherwise it stores the patient and swaps the chooser row for the info card.
     */
    public void onEventMainThread(Patient patient) {
        if (!awaitingPatient || patient == null) {
            return;
        }
        // Closed before the checks, so a rejected patient also needs a new pick before another one
        // is accepted.
        awaitingPatient = false;

        if (patient.getIdcard().equals(doctor.getIdNumber())) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_butongrenshenqing, Config.shortTimeout);
            return;
        }

        int count = selectedDoctors.size();

        boolean isSame = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (patient.getIdcard().equals(selectedDoctors.get(i).getIdNumber())) {
                    isSame = true;
                    break;
                }
            }
        }

        if (isSame) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_butongrenshenqing2, Config.shortTimeout);
            return;
        }


        selectedPatient = patient;
        patient.getPhoto();

        chooseLayout.setVisibility(View.GONE);
        patientInfoLayout.setVisibility(View.VISIBLE);

        patientNameView.setText(patient.getPatientName());
        patientTypeView.setText(patient.getPatientTypeText());

        // The birthday is parsed as "yyyy-MM-dd"; if parsing fails the age text is left unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String date = DateUtils.calculateAge(dateFormat.parse(patient.getBirthday()));
            ageView.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PublicTagView.showBlueLineTags(patientTagLayout, selectedPatient.getLabelNames());

        PatientAvatarLoader.loadPatientAvatar(this, selectedPatient, patientImage);
        // Sex "1" selects the boy icon and background; any other value, null included, selects the
        // girl ones.
        if ("1".equals(patient.getPatientSex())) {
            sexImage.setBackgroundResource(R.drawable.ngr_consult_genderboy);
            patientSexLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ngr_consult_tagbackgrosex));
        } else {
            sexImage.setBackgroundResource(R.drawable.ngr_consult_gendergirl);
            patientSexLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ngr_consult_tagbackgrofemale));
        }
    }

    /**
     * Used by initState for the intent doctor. It checks only the requester identity and the
     * five-doctor cap: no duplicate or mode checks and no invite-row update.
     */
    public void addDoctor(Doctor doctor) {
        if (this.doctor != null && this.doctor.getIdNumber().equals(doctor.getIdNumber())) {
            ToastHelper.showResourceInContext(this, R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortTimeout);
            return;

        }

        if (selectedDoctors.size() < 5) {
            selectedDoctors.add(doctor);
            doctorAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Cancelling the loading dialog also cancels attachment uploads started through PublicTagView.
     */
    public void onEventMainThread(LoadingDialog.LoadingCancelEvent result) {
        LogUtils.w("dialog cancel");
        PublicTagView.cancelUploads();
    }

    /**
     * Rebuilds the expected department names and ids from the chosen list by joining with commas
     * and dropping the final comma. Example: beans (3, A) and (7, B) give "A,B" and "3,7". An
     * empty or null list leaves both as empty strings and clears the view.
     */
    public void onEventMainThread(DicBean dic) {
        departNames = "";
        departIds = "";

        expectDicBeans = dic.datas;

        if (CollectionUtils.isNotEmpty(expectDicBeans)) {
            for (DicBean dicBean : expectDicBeans) {
                departNames += dicBean.name + ",";
                departIds += dicBean.id + ",";
            }
            departNames = departNames.substring(0, departNames.length() - 1);
            departIds = departIds.substring(0, departIds.length() - 1);

        }


        if (StringUtils.isEmpty(departNames)) {
            expectDepartmentView.setText("");
        } else expectDepartmentView.setText(departNames);


    }

    /**
     * Writes into the same department text view and stores the item as the expected profession; an
     * item with empty text is ignored.
     */
    public void onEventMainThread(DicItem dic) {
        if (!StringUtils.isEmpty(dic.getText())) {
            expectDepartmentView.setText(dic.getText());
            profession = dic;
        }

    }

    /**
     * Stores the chosen title for submission and shows its text.
     */
    public void onEventMainThread(ProTitle selectedProtitle) {
        proTitle = selectedProtitle;
        doctorTitleView.setText(selectedProtitle.getText());
    }


    /**
     * Callback from ConsultationCalendarFragment when date selection is cancelled; the time is
     * left as it was.
     */
    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();

    }

    /**
     * The calendar fragment supplies the chosen day under "RecordDate"; the time picker then
     * completes expectTimeText.
     */
    @Override
    public void onConfirm(AlertDialog dialog, Bundle bundle) {
        Date date = (Date) bundle.getSerializable("RecordDate");
        dialog.dismiss();
        showTimePicker(date);
    }


    /**
     * The request already exists when this runs. A charge of 0 opens the consultation detail and
     * any other value opens the pay detail, then this screen closes. If the status call fails, the
     * success toast still shows and the screen closes without opening either screen.
     */
    private void onApplySuccess(final int meetclinicId) {
        ApiClient.getInstance().createService(MeetClinicApi.class).getChargeStatus(meetclinicId)
                .compose(RxSchedulers.<Integer>applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void onNext(@NonNull Integer response) {
                        onSuccess(response);
                    }

                    public void onSuccess(@NonNull Integer charge) {
                        ToastHelper.showResourceInContext(ConsultationRequestActivity.this, R.string.ngr_consult_consulation_apply_success, Config.shortTimeout);
                        if (charge == 0) {
                            ConsultationDetailActivity.start(ConsultationRequestActivity.this, meetclinicId, null, false);
                        } else {
                            ConsultationPayDetailActivity.start(ConsultationRequestActivity.this, meetclinicId, null, false);
                        }
                        ConsultationRequestActivity.this.finish();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastHelper.showResourceInContext(ConsultationRequestActivity.this, R.string.ngr_consult_consulation_apply_success, Config.shortTimeout);
                        ConsultationRequestActivity.this.finish();
                    }
                });
    }
}
