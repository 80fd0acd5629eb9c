/*
 * Shows the detail screen of one in-hospital appointment transfer record and lets the signed-in
 * doctor act on it. onCreate finds the views and fills the patient header from the intent's
 * TransferPatient. When the intent carries a non-zero transfer id, requestTransferDetail fetches
 * the record and successCallback turns the response body into a TransferDetailModel. It then
 * copies the model into the activity's fields and builds the status text, document grid, progress
 * fragments, request fragment, buttons and title, in that order. Button clicks start server calls
 * that mostly reload the record and post HosAppointActivity.HosAppointActivityParam on EventBus.
 * The phone popups check each doctor's busy flag before allowing a call-back request.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.dialog.ProgressDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.BusyFlagRequest;
import com.syteza.ngaridoctor.action.GenericTransferAction;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.action.StartTransferAddExcTask;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.RequestInfoAcceptTransferFragment;
import com.syteza.ngaridoctor.transfer.RequestInfoApplyTransferFragment;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;
import com.syteza.ngaridoctor.transfer.ZhixingCancelFragment;
import com.syteza.ngaridoctor.transfer.ZhixingFailFragment;
import com.syteza.ngaridoctor.transfer.ZhixingNormalClinicHaveSignFragment;
import com.syteza.ngaridoctor.transfer.ZhixingNormalClinicPlusSignFragment;
import com.syteza.ngaridoctor.transfer.ZhixingRefusceFragment;
import com.syteza.ngaridoctor.transfer.ZhixingRemoteFragment;
import com.syteza.ngaridoctor.transfer.data.OtherdocAdapter;
import com.syteza.ngaridoctor.transfer.http.TransferService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.dic.TransferResult;
import eh.entity.dic.TransferStatus;
import eh.entity.dic.TransferType;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferModel;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住院预约
 */
@Route(path = "/hosappoint/hosappointdetail")
public class HosAppointDetailActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private LinearLayout bodyLayout;
    private LinearLayout patientInfoLayout;
    private TextView titleView;
    private LinearLayout diagnosisTipLayout;
    private ZhixingNormalClinicPlusSignFragment plusSignFragment;
    private ZhixingNormalClinicHaveSignFragment haveSignFragment;
    private HosAZhixingZhuyuanFragment zhuyuanFragment;
    private ZhixingCancelFragment cancelFragment;
    private ZhixingRefusceFragment refuseFragment;
    private ZhixingRemoteFragment remoteFragment;
    private ZhixingFailFragment failFragment;
    private RequestInfoApplyTransferFragment applyFragment;
    private RequestInfoAcceptTransferFragment acceptFragment;
    private TextView stateView;
    private LinearLayout bottomLayout;
    private Button acceptButton;
    private Button cancelButton;
    private Button revokeButton;
    private ImageView topRightIcon;
    private TextView doctor1NameView;
    private TextView doctor2NameView;
    private TextView busyView1;
    private TextView busyView2;
    /**
     * Public so other code can read it; it is set only by openApplyActivity, from the doctor
     * delivered through the DoctorListener subscription.
     */
    public Doctor selectedDoctor;
    private Button refuseButton;
    private SysGridView gridView;
    private TextView moreView;
    private TextView summaryTipsView;
    private TextView diagnosisView;
    private TextView busyView;
    private LinearLayout expectTimeLayout;
    private TextView expectTimeView;
    private TextView statusTextView;
    /**
     * Starts from the intent extras, but each successful load overwrites it with
     * targetDoctor.getTeams(), treating a null target doctor as false. It decides between ignore
     * and refuse, and which doctor the phone popup lists.
     */
    private boolean isTeams = false;
    /**
     * Stays 0 until a detail response arrives. updateButtons and onClick compare it both with
     * TransferStatus values and with raw numbers such as 0, 1, 2, 7 and 9.
     */
    private int transferStatus = 0;
    /**
     * Copied from transfer.getIsAdd() only when that is non-null, so after a reload a null value
     * keeps the previous flag.
     */
    private boolean isAdd = false;
    /**
     * Read from an extra that launch never sets, so it is false unless another caller adds it.
     * When true, tapping the patient header opens nothing.
     */
    private boolean fromPatientInfo;
    private boolean showClinicButton;
    private TextView sexView;
    private TextView ageView;
    private TextView patientNameView;
    private TransferPatient transferPatient;
    private TextView conditionView;
    private TextView signView;

    /**
     * May be null. showTypeLabel then falls back to transferType, and showStatusFragment
     * null-checks the transfer's own copy before comparing.
     */
    private Integer transferResultType;
    private Doctor requestDoctor;
    private Doctor exeDoctor;
    private Doctor targetDoctor;
    private Doctor receiveDoctor;
    private String answerTel;
    /**
     * Null until the first successful load. The grid click and showCallDialog check for this, but
     * the button handlers and the popups read it directly.
     */
    private Transfer transfer = null;
    /**
     * Defaults to an empty string, so conditionView is cleared rather than left stale when the
     * transfer has no condition text.
     */
    private String patientCondition = "";
    private LinearLayout popupLayout;
    private Patient patient = null;
    /**
     * Holds the most recent phone popup. callMobile dismisses it, so callMobile only works after
     * showPhonePopup or showRemotePhonePopup has assigned it.
     */
    private AlertDialog dialog;
    private String requestMpi = null;
    /**
     * Starts from the "transfertype" extra (default 4) and is replaced by the loaded transfer's
     * type when that is non-null. The value 3 selects the remote popup and the confirm-time rule
     * for the cancel button.
     */
    private int transferType;
    /**
     * Created lazily by the first callMobile and reused afterwards. It is a separate dialog from
     * the static LoadingDialog used by the other requests.
     */
    private ProgressDialog loadingDialog;
    /**
     * Replaced by showOtherDocs with the model's list. The same list goes to the big-picture
     * viewer and to the application screen.
     */
    private ArrayList<Otherdoc> otherDocs = new ArrayList<>();
    private String doctorMobile;
    private TextView firstDiagnoseView;
    /**
     * Captured once in onCreate from the login session. The remote phone popup compares it with
     * the receiving doctor to hide calls to oneself.
     */
    private Doctor currentDoctor = null;
    /**
     * When true, updateButtons hides the header's right-hand phone area and returns before any
     * button logic runs.
     */
    private boolean isAppointDetail = false;
    /**
     * Null until the first successful load. It is passed whole to fragments and to the cancel,
     * revoke, refuse and confirm screens.
     */
    public TransferDetailModel detailModel;

    /**
     * Writes the extras under the exact keys resloveIntent reads, including the spelling
     * "isAppoitDetail", so a key changed here must change there too. A transferId of 0 makes the
     * screen skip the server load.
     */
    public static void launch(Context context, int transferId, boolean isAppointDetail, String requestMpi, TransferPatient transferAndPatient, int viewType, boolean teams, int transfertype) {
        Intent i = new Intent(context, HosAppointDetailActivity.class);
        i.putExtra("transferid", transferId);
        i.putExtra("isAppoitDetail", isAppointDetail);
        i.putExtra("requestMpi", requestMpi);
        i.putExtra("transferandpatient", transferAndPatient);
        i.putExtra("type", viewType);
        i.putExtra("isteams", teams);
        i.putExtra("transfertype", transfertype);
        context.startActivity(i);
    }

    /**
     * updateButtons and showRequestFragment branch on 1 and 2. With 1, the screen shows the apply
     * fragment and the cancel and revoke buttons. With 2, it shows the accept fragment and the
     * bottom accept/refuse bar, and a pending record triggers the start task.
     */
    private int viewType;
    private int transferId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = "HosAppointDetailActivity";
        setContentView(R.layout.ngr_appoint_activity_hosappoint_detail);
        fromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        // Reads the full session chain; a missing login user or doctor would throw here before any
        // view is set up.
        currentDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // Registers so that onEventMainThread(TransferdetaiParam) receives refresh events posted
        // by other screens.
        EventBus.getDefault().register(this);
        initViews();
        fillPatientInfo();

        reloadIfTransferId();
        // bindUntilEvent(ActivityEvent.DESTROY) ends this subscription when the activity is
        // destroyed. Until then, every doctor chosen elsewhere opens the application screen from
        // here.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {

            @Override
            public void onDoctor(Doctor doctor) {
                //选中医生后,下一步
                openApplyActivity(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    public void resloveIntent(Intent intent) {
        requestMpi = intent.getStringExtra("requestMpi");
        transferPatient = (TransferPatient) intent.getSerializableExtra("transferandpatient");
        viewType = intent.getIntExtra("type", 1);
        isAppointDetail = intent.getBooleanExtra("isAppoitDetail", false);
        isTeams = intent.getBooleanExtra("isteams", intent.getBooleanExtra("teams", false));
        transferId = intent.getIntExtra("transferid", 0);
        transferType = intent.getIntExtra("transfertype", 4);
    }


    private void reloadIfTransferId() {
        // With no transfer id, the screen keeps only the intent data. bodyLayout is never made
        // visible and no fragments or buttons are configured.
        if (transferId == 0) {
            return;
        }
        requestTransferDetail();
    }

    private void requestTransferDetail() {
        // All fragments are removed first because showZhixingFragment uses add(), so a reload
        // would otherwise stack a second progress fragment on the old one. commitNow finishes the
        // removal before the new response can add fragments. Any failure is only logged.
        try {
            //移除已添加的fragment
            FragmentManager manager = getSupportFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            if (CollectionUtils.isNotEmpty(fragments)) {
                FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss this dialog first, so it stays up for the whole round trip.
        LoadingDialog.show(this, getString(R.string.ngr_appoint_zhuanzhen_loadwaitplease), false, false);
        // "getInhospTransfeByIdNew" is the server method name sent with the transfer id. The reply
        // is handled by successCallback or failCallback.
        GenericTransferAction genericTransferAction = new GenericTransferAction(this, transferId, "getInhospTransfeByIdNew");
        genericTransferAction.setSuccessListener(successCallback);
        genericTransferAction.setFailureListener(failCallback);
        genericTransferAction.sendRequest();
    }


    /**
     * A failed request only dismisses the loading dialog and shows the server's text. The screen
     * keeps whatever it showed before, and nothing is shown when the text is empty.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int reqType, String error) {
            LoadingDialog.dismiss();
            if (!StringUtils.isEmpty(error)) {
                ToastHelper.showMessage(error);
            }
        }
    };
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        // The body is parsed only when "code" is 200. The JSON is parsed again to pull "body" out
        // as a string for Config.jsonMapper. Any other code toasts the server's "msg" and leaves
        // bodyLayout as it was.
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            try {
                LoadingDialog.dismiss();
                JSONObject resultObj = new JSONObject(result.result);
                String code = resultObj.getInt("code") + "";
                if (code.equals("200")) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    String bodyStr = new JSONObject(result.result).getJSONObject("body").toString();

                    detailModel = Config.jsonMapper.readValue(
                            bodyStr, TransferDetailModel.class);
                    transfer = detailModel.transfer;
                    showClinicButton = detailModel.showClinicButton;
                    // A null type in the record keeps the value from the intent (default 4). Later
                    // branching therefore may still use the launch value.
                    if (transfer.getTransferType() != null) {
                        transferType = transfer.getTransferType();
                    }
                    appointRecords = detailModel.appointRecords;
                    exeDoctor = detailModel.exeDoctor;
                    receiveDoctor = detailModel.receiveDoctor;
                    requestDoctor = detailModel.requestDoctor;
                    targetDoctor = detailModel.targetDoctor;


                    // Team status comes only from the loaded target doctor, replacing whatever the
                    // intent said.
                    if (targetDoctor != null && targetDoctor.getTeams()) {
                        isTeams = true;
                    } else {
                        isTeams = false;
                    }

                    transferStatus = transfer.getTransferStatus();
                    // Runs the start task only for the receiving view, for non-team records, while
                    // the status is Pending. Its callbacks are empty, so success or failure does
                    // not change the screen.
                    if (transferStatus == TransferStatus.Pending
                            .value()
                            && !isTeams
                            && viewType == 2) {//待接诊
                        //开始转诊执行任务
                        sendPendingRequest();
                    }

                    // The server's patient replaces the intent's patient. fillPatientInfo is run
                    // again so the header shows the loaded name, sex, age and sign flag.
                    patient = detailModel.patient;
                    if (patient != null) {
                        fillPatientInfo();
                    }

                    if (transfer.getPatientCondition() != null) {
                        patientCondition = transfer.getPatientCondition();
                    }
                    // The full condition text is set first because ellipsizeCondition measures the
                    // rendered lines of this text before shortening it.
                    conditionView.setText(patientCondition);
                    ellipsizeCondition();
                    if (transfer.getDiagianName() != null) {
                        diagnosisView.setText(transfer.getDiagianName());
                    }

                    // isAdd must be settled before the calls below, since showTypeLabel,
                    // showStatusFragment and updateButtons all branch on it.
                    if (transfer.getIsAdd() != null) {
                        isAdd = transfer.getIsAdd();
                    }
                    transferResultType = transfer.getTransferResultType();
                    // These steps read the fields assigned above, so they must stay after them.
                    // updateButtons also reads detailModel.canCancelInhosp and
                    // detailModel.appointRecords.
                    showTransferStatus(transfer);
                    // 检测报告
                    showOtherDocs();
                    //进度条fragment
                    showStatusFragment();
                    //申请fragment
                    showRequestFragment(viewType);
                    //把按钮统一在该方法处理
                    updateButtons();

                    showTypeLabel();
                } else {
                    ToastHelper.show(resultObj.getString("msg"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException | JsonParseException | JsonMappingException
                    e1) {
                e1.printStackTrace();
            } catch (IOException e4) {
                e4.printStackTrace();
            }


        }
    };


    /**
     * Taken from the model on each load. showRemotePhonePopup fills its doctor rows only when this
     * list is non-null.
     */
    private List<AppointRecord> appointRecords;

    /**
     * Casts the model's list to ArrayList so it can be passed as a Serializable extra. The adapter
     * is set only when the list has items, so an empty list leaves any earlier adapter in place.
     */
    private void showOtherDocs() {
        otherDocs = (ArrayList<Otherdoc>) detailModel.cdrOtherdocs;
        if (otherDocs.size() > 0) {
            OtherdocAdapter sa = new OtherdocAdapter(HosAppointDetailActivity.this, otherDocs);
            gridView.setAdapter(sa);
        }
    }

    /**
     * Runs only when the condition text fills at least four lines. It keeps the text up to the end
     * of the fourth line (index 3), drops its last three characters, appends the "full text"
     * string, and makes that appended part clickable. For example, if the fourth line ends at
     * index 120, characters 0 to 116 are kept and the span covers index 117 to the end.
     */
    private void ellipsizeCondition() {
        if (conditionView.getLineCount() >= 4) {
            int lineEndIndex = conditionView.getLayout().getLineEnd(3);
            String text = conditionView.getText().toString();
            String ellipsisHint = text.substring(0, lineEndIndex - 3) + getString(R.string.ngr_appoint_transferdetail_quanwen);
            Spannable ss = new SpannableString(ellipsisHint);
            ExpandTextSpan span = new ExpandTextSpan(this, conditionView.getText().toString());
            ss.setSpan(span, lineEndIndex - 3, ellipsisHint.length(), 0);
            conditionView.setText(ss);
            // LinkMovementMethod is what passes touches to the ClickableSpan; without it the
            // appended hint would not respond.
            conditionView.setMovementMethod(new LinkMovementMethod());
        }
    }

    /**
     * For status 2 the result text replaces the status text. The colour span starts at index 3, so
     * only the part after the first three characters of prefix plus text is coloured yellow.
     */
    private void showTransferStatus(Transfer transfer) throws JSONException {
        String text = transfer.getTransferStatusText();
        if (transfer.getTransferStatus().intValue() == 2) {
            text = transfer.getTransferResultText();
        }
        String prefix = getString(R.string.ngr_appoint_inquire_status);
        CharSequence word = prefix + text;
        Spannable span = new SpannableString(word);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textColorYellow)), 3, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stateView.setText(span);
    }


    /**
     * Keeps the full condition text. A tap replaces the shortened spanned text with the plain full
     * text and raises maxLines to 100, which also removes this span.
     */
    private static class ExpandTextSpan extends ClickableSpan {
        private final Context context;
        private final String fullText;

        public ExpandTextSpan(Context context, String fullText) {
            this.context = context;
            this.fullText = fullText;
        }

        @Override
        public void onClick(View widget) {
            TextView view = (TextView) widget;
            view.setMaxLines(100);
            view.setText(fullText);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(context, R.color.textColorBlue));
            ds.bgColor = ContextCompat.getColor(context, R.color.white);
        }
    }

    // 转诊/会诊 单据类型
    private void showTypeLabel() {
        int type;
        if (transferResultType != null) {
            type = transferResultType;
        } else {
            type = transferType;
        }
        if (!isAdd && type == TransferType.OutpatientTransfer
                .value()) {
            titleView.setText(getString(R.string.ngr_appoint_hasnumberclinic_info));
        } else if (isAdd && type == TransferType.OutpatientTransfer
                .value()) {
            titleView.setText(getString(R.string.ngr_appoint_addnumberclinic_info));
        } else if (!isAdd && type == TransferType.RemoteOutpatientTransfer
                .value()) {
            titleView.setText(getString(R.string.ngr_appoint_remoteclinic_info));
        } else if (isAdd && type == TransferType.InpatientReferral
                .value()) {//转住院
            titleView.setText(getString(R.string.ngr_appoint_inhospitalclinic_info));
        } else if (isAdd && type == TransferType.HospitalAppoint.value()) {
            titleView
                    .setText(getString(R.string.ngr_appoint_hosappoint_detail));
        }
    }

    /**
     * 开始转诊执行任务
     */
    private void sendPendingRequest() {
        StartTransferAddExcTask startTransferAddExcTask = new StartTransferAddExcTask(HosAppointDetailActivity.this, transferId, Integer.parseInt(AppSession.doctorId));
        startTransferAddExcTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int reqType, String error) {

            }
        });
        startTransferAddExcTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> result) {

            }
        });
        startTransferAddExcTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }


    /**
     * The intent's patient is used only while no loaded patient exists. Sex "1" gets one label and
     * every other value, including null, gets the other. Birthdays are parsed as yyyy-MM-dd, and a
     * parse failure leaves the age view unchanged. The outer catch also swallows failures such as
     * a null sign flag.
     */
    private void fillPatientInfo() {
        try {
            if (patient == null && transferPatient != null && transferPatient.patient != null) {
                patient = transferPatient.patient;
            }
            if (patient != null) {
                patientNameView.setText(patient.getPatientName());
                if ("1".equals(patient.getPatientSex())) {
                    sexView.setText(getString(R.string.ngr_appoint_zhuanzhen_sexboy));
                } else {
                    sexView.setText(getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
                }

                if (patient.getBirthday() != null) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date birthDay = formatter.parse(patient.getBirthday());
                        String ageStr = DateUtils.calculateAge(birthDay);
                        ageView.setText(ageStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (patient.getSignFlag()) {
                    signView.setVisibility(View.VISIBLE);
                } else {
                    signView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clickable views share the inherited mNoDoubleClickListener. onClick below branches on these
     * same view ids, so a new button needs both a listener here and a branch there.
     */
    private void initViews() {
        expectTimeView = (TextView) findViewById(R.id.tv_expecttime);
        statusTextView = (TextView) findViewById(R.id.lblStatusText);
        expectTimeLayout = (LinearLayout) findViewById(R.id.ll_tv_expecttime);
        // The header's right-hand area shows the phone icon set further down. Its click opens the
        // call dialog or a phone popup.
        findViewById(R.id.llrigtht).setOnClickListener(mNoDoubleClickListener);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_appoint_hosappoint_detail);
        bodyLayout = (LinearLayout) findViewById(R.id.llbody);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        // 就诊卡片
        gridView = (SysGridView) findViewById(R.id.tl_gridView);
        //设置GridView的时候要将GridView的分割线属性设置为没有
        gridView.setDividerEnabled(false);
        // The tapped position becomes the viewer's start index. Taps before the first load are
        // ignored because the condition text comes from transfer.
        gridView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                if (transfer == null) {
                    return;
                }
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", position)
                        .withString("patientCondition", transfer.getPatientCondition())
                        .withSerializable("docList", otherDocs)
                        .navigation(HosAppointDetailActivity.this.getActivity());

            }
        });

        moreView = (TextView) findViewById(R.id.tl_more);
        moreView.setOnClickListener(this.mNoDoubleClickListener);
        signView = (TextView) findViewById(R.id.lblsign);
        patientNameView = (TextView) findViewById(R.id.tv_pi_name);
        ageView = (TextView) findViewById(R.id.lblage);
        sexView = (TextView) findViewById(R.id.imgsex);
        topRightIcon = (ImageView) findViewById(R.id.iv_top_right);
        topRightIcon.setVisibility(View.VISIBLE);
        topRightIcon.setBackgroundResource(R.drawable.ngr_appoint_phonenew);
        patientInfoLayout = (LinearLayout) findViewById(R.id.llpatientInfo);
        patientInfoLayout.setOnClickListener(this.mNoDoubleClickListener);

        // The bottom bar itself gets the shared listener, but onClick has no branch for its id, so
        // only its buttons react.
        bottomLayout = (LinearLayout) findViewById(R.id.llbottombtn);
        bottomLayout.setOnClickListener(mNoDoubleClickListener);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        refuseButton.setOnClickListener(mNoDoubleClickListener);
        acceptButton = (Button) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(mNoDoubleClickListener);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(mNoDoubleClickListener);

        diagnosisView = (TextView) findViewById(R.id.tl_des_diacrisis);
        conditionView = (TextView) findViewById(R.id.tl_des);

        stateView = (TextView) findViewById(R.id.tv_state);

        summaryTipsView = (TextView) findViewById(R.id.lblzhaiyaotips);
        diagnosisTipLayout = (LinearLayout) findViewById(R.id.llzhenduantip);
        firstDiagnoseView = (TextView) findViewById(R.id.tv_first_diagnose);
        revokeButton = (Button) findViewById(R.id.btn_revoke);
        revokeButton.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Sets button visibility from the view type, status, result and isAdd. It needs detailModel
     * and transfer, so it only runs after a successful load. For an appoint detail, only the
     * header phone area is hidden and nothing else changes.
     */
    private void updateButtons() {
        if (isAppointDetail) {//预约过来，不需要取消操作
            findViewById(R.id.llrigtht).setVisibility(View.GONE);
            return;
        }
        // On the requesting side, the bottom bar is hidden. Revoke is shown only when the model's
        // canCancelInhosp is true. Cancel follows the status chain below.
        if (viewType == 1) {//发起方
            bottomLayout.setVisibility(View.GONE);
            revokeButton.setVisibility(View.GONE);
            if (detailModel.canCancelInhosp) {
                revokeButton.setVisibility(View.VISIBLE);
            }
            if (transferStatus == TransferStatus.Pending
                    .value() || transferStatus == TransferStatus.Processing
                    .value()) {//待接诊、接诊中显示取消
                cancelButton.setVisibility(View.VISIBLE);
            } else if (transferStatus == TransferStatus.HospitalTreatmentFailure
                    .value() || transferStatus == TransferStatus.Canceled
                    .value() || (
                    transferStatus == TransferStatus.AuditCompleted
                            .value()
                            && transfer.getTransferResult() == TransferResult.Refuse
                            .value())) {//已拒绝 已取消 转诊失败 不显示取消转诊
                cancelButton.setVisibility(View.GONE);
            } else if (transfer.getTransferResult() == TransferResult.Accept
                    .value()
                    && transferStatus == TransferStatus.AuditCompleted
                    .value()
                    || transferStatus == TransferStatus.AdmittedHospital
                    .value()
                    || transferStatus == TransferStatus.HospitalConfirmation
                    .value()) {
                if (isAdd) {//加号不显示取消按钮
                    cancelButton.setVisibility(View.GONE);
                } else if (transferType == 3) {
                    // The first ten characters of the confirm clinic time are taken as a
                    // yyyy-MM-dd day and set to midnight. Cancel stays visible until that midnight
                    // passes; after it the button is hidden. A null time leaves the button as it
                    // was.
                    if (transfer.getConfirmClinicTime() != null) {
                        try {
                            String time = transfer.getConfirmClinicTime().substring(0, 10) + " 00:00:00";
                            //当前系统时间是否大于这个时间
                            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = formater.parse(time);
                            long now = System.currentTimeMillis();
                            long remaining = date.getTime() - now;
                            if (remaining < 0) {//已经过了确认时间 不显示取消按钮
                                cancelButton.setVisibility(View.GONE);
                            } else {
                                cancelButton.setText(getString(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhen));
                                cancelButton.setVisibility(View.VISIBLE);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // For other types, the first appointment record's end time sets the cutoff
                    // instead. An empty list or an unparsable time is caught and leaves the
                    // button's visibility unchanged.
                    try {
                        String time = detailModel.appointRecords.get(0).getEndTime();
                        //当前系统时间是否大于这个时间
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = formater.parse(time);
                        long now = System.currentTimeMillis();
                        long remaining = date.getTime() - now;
                        if (remaining < 0) {//已经过了结束时间 不显示取消按钮
                            cancelButton.setVisibility(View.GONE);
                        } else {
                            cancelButton.setText(getString(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhen));
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // On the receiving side, cancel is always hidden and the bottom bar shown, then adjusted
        // by raw status. In statuses 0 and 1, team records relabel the buttons, and status 1 also
        // drops refuse. In status 2, confirm-visit is offered only when showClinicButton is set,
        // requestMpi is empty and the result is 1. Every other case hides the bar.
        if (viewType == 2) {//被转诊方
            cancelButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            switch (transferStatus) {
                case 0:
                    if (isTeams) {
                        acceptButton.setText(R.string.ngr_appoint_zhuanzhen_jieshou);
                        refuseButton.setText(R.string.ngr_appoint_zhuanzhen_hulue);
                    }
                    break;
                case 1:
                    if (isTeams) {
                        acceptButton.setText(getString(R.string.ngr_appoint_zhuanzhen_jieshou));
                        refuseButton.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    //显示确认就诊按钮
                    if (showClinicButton && StringUtils.isEmpty(requestMpi) && transfer.getTransferResult() == 1) {
                        acceptButton.setText("确认就诊");
                        refuseButton.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Picks which progress fragment(s) to add from the status. The checks inside the audit branch
     * are independent ifs, so more than one fragment can be added. For example, a remote result
     * type together with a Refuse result adds both 6 and 3. AppointmentInHospital and
     * AdmissionRegistration add none.
     */
    private void showStatusFragment() {
        if (transferStatus == TransferStatus.AppointmentInHospital
                .value() || transferStatus == TransferStatus.AdmissionRegistration
                .value()) {
            // 这两个状态不显示执行进度
        } else if (transferStatus == TransferStatus.AuditCompleted
                .value() || transferStatus == TransferStatus.AdmittedHospital
                .value() || transferStatus == TransferStatus.HospitalConfirmation
                .value() || transferStatus == TransferStatus.TransferCompleted
                .value()) {
            // Fragment 2 is used only when the record is not isAdd and its result type is exactly
            // 1. Otherwise the four checks below decide.
            if (isAdd || transfer.getTransferResultType() == null || transfer.getTransferResultType() != 1) {
                if (!isAdd && transfer.getTransferResult() == TransferResult.Accept
                        .value() || (transfer.getTransferResultType() != null && transfer.getTransferResultType() == TransferType.RemoteOutpatientTransfer
                        .value())) {
                    showZhixingFragment(6);
                }
                if (isAdd && transfer.getTransferResult() == TransferResult.Accept
                        .value() && transfer.getTransferResultType() != null && transfer.getTransferResultType() == TransferType.OutpatientTransfer
                        .value()) {
                    showZhixingFragment(1);
                }
                if (isAdd && transfer.getTransferResult() == TransferResult.Accept
                        .value() && transfer.getTransferResultType() != null && transfer.getTransferResultType() == TransferType.HospitalAppoint
                        .value()) {
                    showZhixingFragment(5);
                }
                if (transfer.getTransferResult() == TransferResult.Refuse
                        .value()) {
                    showZhixingFragment(3);
                }
            } else {
                showZhixingFragment(2);
            }

        } else if (transferStatus == TransferStatus.HospitalTreatmentFailure
                .value()) {
            showZhixingFragment(7);
        } else if (transferStatus == TransferStatus.Canceled
                .value()) {
            // A cancelled record whose showConfirmInfo is set gets fragment 5 added before
            // fragment 4, so both appear in the content area.
            if (transfer.showConfirmInfo) {
                showZhixingFragment(5);
            }
            showZhixingFragment(4);
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.llrigtht) {
            if (!StringUtils.isEmpty(requestMpi)) {
                //系统电话
                showCallDialog();
            }
            if (requestDoctor == null) {
                return;
            }
            if (transferType == 3 && !isAdd) {//远程门诊
                showRemotePhonePopup();
            } else {
                showPhonePopup();
            }
        } else if (vId == R.id.llback) {
            closePage();
        } else if (vId == R.id.btn_cancel) {
            // Statuses 7 or 9, or a result of 2, go straight to hospital selection. Any other
            // state first asks the server through canCancelTransfer whether cancelling is allowed.
            if (transferStatus == 7
                    || transferStatus == 9
                    || (transfer.getTransferResult() != null && transfer.getTransferResult() == 2)) {
                selectHospital();
            } else {
                //先判断是否可以取消
                ApiClient.getInstance().create(CloudAppointApi.class).canCancelTransfer(transferId).compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new RxObserver() {

                            @Override
                            public void onNext(Object response) {
                                onSuccess((Boolean) response);
                            }

                            // The cancel screen is opened and the list screen is told to refresh,
                            // without reloading this record.
                            public void onSuccess(Boolean response) {
                                //跳转到取消转诊
                                CancelHosAppointActivity.startCancel(HosAppointDetailActivity.this, detailModel);
                                EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                            }

                            @Override
                            public void onError(Throwable error) {
                                // The refresh event is posted on every error. Only
                                // ResponeThrowable errors show anything, and any other kind of
                                // error shows nothing.
                                EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                                if (error instanceof ExceptionHandle.ResponeThrowable) {
                                    ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) error;
                                    String msg = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                                    // Code 608 asks for confirmation and revokes the record when
                                    // confirmed. Any other coded error toasts its message and
                                    // reloads the record.
                                    if (responeThrowable.code == 608) {
                                        new ConfirmDialog.AlertDialogBuilder(getActivity()).setMessage(msg).setLeftButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setRightButton(getResources().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                //点击确定,调用撤回接口
                                                revokeTransfer();
                                                dialogInterface.dismiss();
                                            }
                                        }).create().show();
                                    } else {//其他
                                        ToastHelper.showMessage(msg);
                                        requestTransferDetail();
                                    }
                                }
                            }
                        });
            }

        } else if (vId == R.id.btn_accept) {
            // Status 2 marks the transfer as seen by the clinic. Any other status runs the start
            // task and then opens the confirm screen.
            if (transfer.getTransferStatus() == 2) {
                acceptTransfer();
            } else {
                acceptAndConfirm();
            }
        } else if (vId == R.id.btn_refuse) {
            // Team records are ignored, which closes the screen on success; individual records
            // open the refuse screen instead.
            if (isTeams) {
                ignoreTransfer();
                return;
            }
            //拒绝转诊
            openRefuse();
        } else if (vId == R.id.llpatientInfo) {
            openPatientRecord();
        } else if (vId == R.id.tl_more) {
            openEmrPatient();
        } else if (vId == R.id.btn_revoke) {
            //先判断是否可以撤回
            ApiClient.getInstance().create(CloudAppointApi.class).canCancelTransfer(transferId).compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new RxObserver() {

                        @Override
                        public void onNext(Object response) {
                            onSuccess((Boolean) response);
                        }

                        public void onSuccess(Boolean response) {
                            //跳转到撤回页面
                            EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                            CancelHosAppointActivity.startRevoke(HosAppointDetailActivity.this, detailModel, true);
                        }

                        @Override
                        public void onError(Throwable error) {
                            EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                            if (error instanceof ExceptionHandle.ResponeThrowable) {
                                ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) error;
                                String msg = StringUtils.isEmpty(responeThrowable.getMessage()) ? "" : responeThrowable.getMessage();
                                if (responeThrowable.code == 608) {
                                    new ConfirmDialog.AlertDialogBuilder(getActivity()).setMessage(msg).setLeftButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).setRightButton(getResources().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //点击确定,调用撤回接口
                                            revokeTransfer();
                                            dialogInterface.dismiss();
                                        }
                                    }).create().show();
                                } else {//其他
                                    ToastHelper.showMessage(msg);
                                    requestTransferDetail();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * The loading dialog is dismissed on complete, on error and on success. Both success and error
     * reload the record so the buttons match the server state.
     */
    private void acceptTransfer() {
        LoadingDialog.show(this);
        //接收转诊
        ApiClient.getInstance().create(TransferService.class).markTransferHaveClinic(transfer.getTransferId().intValue()).compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {

                    @Override
                    public void onNext(Object response) {
                        onSuccess((Boolean) response);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        String msg = e.getMessage();
                        if (!StringUtils.isEmpty(msg)) {
                            ToastHelper.showMessage(msg);
                        }
                        requestTransferDetail();
                    }

                    public void onSuccess(Boolean response) {
                        LoadingDialog.dismiss();
                        //成功
                        requestTransferDetail();
                        EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                    }
                });
    }

    /**
     * Sends an ignore request with bussType 1 for this transfer and doctor. The screen closes only
     * when the raw response is exactly "true"; any other reply or a failure shows the
     * ignore-failed message.
     */
    public void ignoreTransfer() {
        LoadingDialog.show(this);
        IgnoreTask task = new IgnoreTask();
        task.doctorId = AppSession.doctorId;
        task.bussId = transferId;
        task.bussType = 1;
        JsonHttpUtil.request(task, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(response) && "true".equals(response)) {
                    finish();
                } else {
                    ToastHelper.showMessage(getString(R.string.ngr_appoint_inquire_ignore_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int reqType, String error) {
                LoadingDialog.dismiss();
                ToastHelper.showMessage(getString(R.string.ngr_appoint_inquire_ignore_failed));
            }


        });
    }

    /**
     * Without a loaded or intent patient, it only shows the failure toast; otherwise it opens the
     * records screen for that patient.
     */
    private void openEmrPatient() {
        if (patient == null) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_fail), Toast.LENGTH_SHORT);
            return;
        }
        //打开电子病历
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/main")
                .withSerializable("patient", patient)
                .withBoolean("isGoToPatientInfo", false)
                .navigation(this.getActivity());
    }

    /**
     * Does nothing when the screen was opened from the patient info screen or no patient is known,
     * so it does not open the same record screen again.
     */
    private void openPatientRecord() {
        //打开病人档案
        if (!fromPatientInfo && patient != null) {
            PatientAvatarLoader.startPatientInfo(HosAppointDetailActivity.this, patient.getMpiId(), false);
        }
    }

    private void openRefuse() {
        RefuseHosAppointActivity.start(this, detailModel);
    }

    /**
     * The confirm screen opens only after the start task returns code 200, with the transfer type
     * and full model. Any other code shows the server message, then refreshes the list and closes
     * this screen. A failure only dismisses the loading dialog.
     */
    private void acceptAndConfirm() {
        LoadingDialog.show(this);
        StartTransferAddExcTask startTransferAddExcTask = new StartTransferAddExcTask(HosAppointDetailActivity.this, transferId, Integer.parseInt(AppSession.doctorId));
        startTransferAddExcTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int reqType, String error) {
                LoadingDialog.dismiss();
            }
        });
        startTransferAddExcTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> result) {
                try {
                    LoadingDialog.dismiss();
                    JSONObject resultObj = new JSONObject(result.result);
                    String code = resultObj.getInt("code") + "";
                    if (code.equals("200")) {
                        Intent intent = new Intent(HosAppointDetailActivity.this, ConfirmHosAppointActivity.class);
                        intent.putExtra("type", transferType);
                        intent.putExtra("transferDetailModel", detailModel);
                        startActivity(intent);
                    } else {
                        ConfirmDialog.showAlert(HosAppointDetailActivity.this, resultObj.getString("msg"), new DialogClickListener() {
                            @Override
                            public void onConfirm() {
                                EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                                finish();
                            }
                        });
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        startTransferAddExcTask.execute();
    }


    private void closePage() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Uses replace in the apply container, so only one request fragment is shown. An existing
     * instance gets the new model merged into its arguments. Types other than 1 and 2 commit an
     * empty transaction.
     */
    private void showRequestFragment(int type) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("transferDetailModel", detailModel);
            switch (type) {

                case 1:// 申请
                    if (applyFragment == null) {
                        applyFragment = new RequestInfoApplyTransferFragment();
                        applyFragment.setArguments(bundle);
                    } else {
                        applyFragment.getArguments().putAll(bundle);
                    }
                    ft.replace(R.id.id_applycontent, applyFragment);
                    break;
                case 2:// 接诊
                    if (acceptFragment == null) {
                        acceptFragment = new RequestInfoAcceptTransferFragment();
                        acceptFragment.setArguments(bundle);
                    } else {
                        acceptFragment.getArguments().putAll(bundle);
                    }
                    ft.replace(R.id.id_applycontent, acceptFragment);
                    break;
                default:
                    break;
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds into the content container without replacing, so it relies on requestTransferDetail
     * having removed all fragments before each reload. The cached instances are reused with the
     * new model merged into their arguments. commitNow lets a second call in the same pass add its
     * fragment right away.
     */
    private void showZhixingFragment(int type) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("transferDetailModel", detailModel);
            switch (type) {
                case 1: // 加号普通就诊未就诊
                    if (plusSignFragment == null) {
                        plusSignFragment = new ZhixingNormalClinicPlusSignFragment();
                        plusSignFragment.setArguments(bundle);
                    } else {
                        plusSignFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, plusSignFragment);
                    break;
                case 2: // 普通就诊通过并就诊
                    if (haveSignFragment == null) {
                        haveSignFragment = new ZhixingNormalClinicHaveSignFragment();
                        haveSignFragment.setArguments(bundle);
                    } else {
                        haveSignFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, haveSignFragment);
                    break;
                case 3: // 拒绝转诊
                    if (refuseFragment == null) {
                        refuseFragment = new ZhixingRefusceFragment();
                        refuseFragment.setArguments(bundle);
                    } else {
                        refuseFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, refuseFragment);
                    break;
                case 4:// 已取消
                    if (cancelFragment == null) {
                        cancelFragment = new ZhixingCancelFragment();
                        cancelFragment.setArguments(bundle);
                    } else {
                        cancelFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, cancelFragment);
                    break;
                case 5:// 已住院
                    if (zhuyuanFragment == null) {
                        zhuyuanFragment = new HosAZhixingZhuyuanFragment();
                        zhuyuanFragment.setArguments(bundle);
                    } else {
                        zhuyuanFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, zhuyuanFragment);
                    break;
                case 6:// 远程
                    if (remoteFragment == null) {
                        remoteFragment = new ZhixingRemoteFragment();
                        remoteFragment.setArguments(bundle);
                    } else {
                        remoteFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, remoteFragment);
                    break;
                case 7:// 失败
                    if (failFragment == null) {
                        failFragment = new ZhixingFailFragment();
                        failFragment.setArguments(bundle);
                    } else {
                        failFragment.getArguments().putAll(bundle);
                    }
                    ft.add(R.id.id_content, failFragment);
                    break;
                default:
                    break;
            }
            ft.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }

    @Override
    public void handle(View view, Object object) {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }


    /**
     * Calling one's own number is refused with a toast. Otherwise the request names two receivers,
     * the signed-in doctor's mobile first and the target second. Success is detected by the
     * substring "code":200; any other reply shows its "body" as the message.
     */
    private void callMobile(String mobile) {
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().mobile.equals(mobile)) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show(this, "", getString(R.string.ngr_appoint_zhuanzhen_callwaitplease), true);
        List<String> receivers = new ArrayList<String>();
        receivers.add(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
        receivers.add(mobile);
        SdkCallbackRequest sdkCallbackRequest = new SdkCallbackRequest(HosAppointDetailActivity.this, receivers);
        // Closes the phone popup before the request is sent, so the popup field must already be
        // set.
        dialog.dismiss();
        sdkCallbackRequest.setFailureListener(new ResponseHandler.FailureListener() {

            @Override
            public void processFail(int reqType, String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        });
        sdkCallbackRequest.setSuccessListener(new ResponseHandler.SuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (result.result.indexOf("\"code\":200") != -1) {
                    ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject resultObj = new JSONObject(result.result);
                        String msg = resultObj.getString("body");
                        ToastHelper.show(msg, Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        sdkCallbackRequest.sendRequest();
    }

    /**
     * Does nothing before a record is loaded. The dialog shows the patient's name, and the call
     * button dials the record's answer phone number.
     */
    private void showCallDialog() {
        if (transfer == null) {
            return;
        }
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setTitle(getString(R.string.ngr_appoint_zhuanzhen_naridoctorfreephone));
        builder.setMessage(patient.getPatientName());
        builder.setLeftButton(getString(R.string.ngr_appoint_callto), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PublicTagView.startCall(HosAppointDetailActivity.this, transfer.getAnswerTel());
                dialog.dismiss();
            }
        });
        builder.setRightButton(getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds the two-doctor call popup for remote records. Each visible doctor row gets a busy
     * check through setupDoctorCall. The patient row calls answerTel, which is set just below. Any
     * exception stops filling part-way but leaves the popup shown.
     */
    private void showRemotePhonePopup() {
        //远程门诊

        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.ngr_appoint_view_transferremotephonepop, null);

        dialog = new ConfirmDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();
        dialog.setView(contentView);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        popupLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup);

        LinearLayout doctorLayout = (LinearLayout) contentView.findViewById(R.id.lldoctorphone);
        busyView1 = (TextView) contentView.findViewById(R.id.lblbusy1);
        busyView2 = (TextView) contentView.findViewById(R.id.lblbusy2);
        TextView lblpatientphone = (TextView) contentView.findViewById(R.id.lblpatientphone);
        lblpatientphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMobile(answerTel);
            }
        });


        //两个医生
        LinearLayout doctor1Layout = (LinearLayout) contentView.findViewById(R.id.lldoctor1);
        LinearLayout doctor2Layout = (LinearLayout) contentView.findViewById(R.id.lldoctor2);
        doctor1NameView = (TextView) contentView.findViewById(R.id.lbldoctor1);
        doctor2NameView = (TextView) contentView.findViewById(R.id.lbldoctor2);
        ((Button) contentView.findViewById(R.id.btncancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                popupLayout.clearAnimation();

            }
        });
        try {
            lblpatientphone.setText(patient.getPatientName());
            answerTel = transfer.getAnswerTel();
            if (appointRecords != null) {
                // On the requesting side, row 1 is the receiving doctor and row 2 the target
                // doctor. Row 1 is hidden again when the signed-in doctor is the receiving doctor,
                // so nobody is offered a call to themselves.
                if (viewType == 1) {
                    if (receiveDoctor != null) {
                        doctor1Layout.setVisibility(View.VISIBLE);
                        doctor1NameView.setText(receiveDoctor.getName());
                        setupDoctorCall(receiveDoctor.getDoctorId(), doctor1Layout, busyView1,
                                receiveDoctor.getMobile());
                    }
                    if (targetDoctor != null) {
                        doctor2NameView.setText(targetDoctor.getName());
                        doctor2Layout.setVisibility(View.VISIBLE);
                        setupDoctorCall(targetDoctor.getDoctorId(), doctor2Layout, busyView2,
                                targetDoctor.getMobile());
                    }
                    if (receiveDoctor != null) {
                        Integer currentDoctorId = currentDoctor.getDoctorId();
                        if (currentDoctorId == null ? receiveDoctor.getDoctorId() == null
                                : currentDoctorId.equals(receiveDoctor.getDoctorId())) {
                            doctor1Layout.setVisibility(View.GONE);
                        }
                    }
                    if ((targetDoctor != null) && (receiveDoctor != null)) {
                        if (currentDoctor.getDoctorId().intValue() == receiveDoctor.getDoctorId().intValue()) {
                            doctor1Layout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // On the receiving side, row 1 is the requesting doctor. The first appointment
                    // record with clinic object 2 decides row 2. When its opposite doctor is the
                    // signed-in doctor, row 2 shows the target doctor; otherwise it shows the
                    // receiving doctor. Row 1 is hidden when the receiving and requesting doctors
                    // have the same id.
                    doctor1NameView.setText(requestDoctor.getName());
                    doctor1Layout.setVisibility(View.VISIBLE);
                    setupDoctorCall(requestDoctor.getDoctorId(), doctor1Layout, busyView1,
                            requestDoctor.getMobile());
                    int receiveDoctorId = -1;
                    int exeDoctorId = -1;
                    int currentDoctorId = -1;
                    int oppDoctorId = -1;
                    for (int i = 0; i < appointRecords.size(); i++) {
                        AppointRecord appointRecord = appointRecords.get(i);
                        if (appointRecord.getClinicObject() == 2) {
                            receiveDoctorId = receiveDoctor.getDoctorId();
                            exeDoctorId = exeDoctor.getDoctorId();
                            currentDoctorId = Integer.parseInt(AppSession.doctorId);
                            oppDoctorId = appointRecord.getOppdoctor();
                            doctor2Layout.setVisibility(View.VISIBLE);
                            if (oppDoctorId == currentDoctorId) {
                                doctor2NameView.setText(targetDoctor.getName());
                                setupDoctorCall(targetDoctor.getDoctorId(), doctor2Layout, busyView2, targetDoctor.getMobile());
                            } else {
                                doctor2NameView.setText(receiveDoctor.getName());
                                setupDoctorCall(receiveDoctor.getDoctorId(), doctor2Layout, busyView2, receiveDoctor.getMobile());
                            }
                            if (receiveDoctorId == requestDoctor.getDoctorId()) {
                                doctor1Layout.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the single-doctor call popup. On the requesting side, the doctor is the target
     * doctor, or the executing doctor for team records. On the receiving side, it is the
     * requesting doctor. The row and its divider are hidden when that doctor is the signed-in
     * doctor, or, on the requesting side, has an empty id number.
     */
    private void showPhonePopup() {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.ngr_appoint_view_transferphonepop, null);

        dialog = new ConfirmDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();
        dialog.setView(contentView);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        popupLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup);

        LinearLayout doctorLayout = (LinearLayout) contentView.findViewById(R.id.lldoctorphone);
        busyView = (TextView) contentView.findViewById(R.id.lblbusy);
        TextView lblpatientphone = (TextView) contentView.findViewById(R.id.lblpatientphone);
        lblpatientphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMobile(answerTel);
            }
        });


        //一个医生
        LinearLayout doctorPhoneLayout = (LinearLayout) contentView.findViewById(R.id.lldoctorphone);
        TextView targetDoctorView = (TextView) contentView.findViewById(R.id.lbltargetdoctor);
        ((Button) contentView.findViewById(R.id.btncancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                popupLayout.clearAnimation();

            }
        });
        try {
            lblpatientphone.setText(patient.getPatientName());
            answerTel = transfer.getAnswerTel();
            if (viewType == 1) {
                //发起转诊
                if (!isTeams) {//不是学科组

                    if (StringUtils.isEmpty(targetDoctor.getIdNumber()) || targetDoctor.getDoctorId().intValue() == AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId()) {
                        doctorPhoneLayout.setVisibility(View.GONE);
                        contentView.findViewById(R.id.view1).setVisibility(View.GONE);
                    } else {
                        doctorPhoneLayout.setVisibility(View.VISIBLE);
                        doctorMobile = targetDoctor.getMobile();
                        targetDoctorView.setText(targetDoctor.getName());
                        setupDoctorCall(targetDoctor.getDoctorId(), doctorPhoneLayout,
                                busyView, doctorMobile);
                    }
                } else {
                    if (StringUtils.isEmpty(exeDoctor.getIdNumber()) || exeDoctor.getDoctorId().intValue() == AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue()) {
                        doctorPhoneLayout.setVisibility(View.GONE);
                        contentView.findViewById(R.id.view1).setVisibility(View.GONE);
                    } else {
                        doctorPhoneLayout.setVisibility(View.VISIBLE);
                        doctorMobile = exeDoctor.getMobile();
                        targetDoctorView.setText(exeDoctor.getName());
                        setupDoctorCall(exeDoctor.getDoctorId(), doctorPhoneLayout,
                                busyView, doctorMobile);
                    }
                }
            } else {//接收转诊
                if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue() == (transfer.getRequestDoctor().intValue())) {
                    doctorPhoneLayout.setVisibility(View.GONE);
                    contentView.findViewById(R.id.view1).setVisibility(View.GONE);
                } else {
                    doctorPhoneLayout.setVisibility(View.VISIBLE);
                    doctorMobile = requestDoctor.getMobile();
                    targetDoctorView.setText(transfer.getRequestDoctorText());
                    setupDoctorCall(transfer.getRequestDoctor(), doctorPhoneLayout,
                            busyView, doctorMobile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the busy label while the busy flag is fetched. A busy value of 0 hides the label and
     * makes the row start a call-back. Any other value keeps the label and makes taps show a
     * "busy" alert. On failure or a non-200 reply, the label stays visible and the row gets no
     * listener.
     */
    private void setupDoctorCall(final int doctorId, final LinearLayout layout, final TextView lblbusy, final String mobile) {
        lblbusy.setVisibility(View.VISIBLE);
        BusyFlagRequest busyFlagRequest = new BusyFlagRequest(this, doctorId);

        busyFlagRequest.setFailureListener(new ResponseHandler.FailureListener() {

            @Override
            public void processFail(int reqType, String error) {

            }

        });

        busyFlagRequest.setSuccessListener(new ResponseHandler.SuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> result) {
                if (result.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject resultObj;
                        resultObj = new JSONObject(result.result);
                        final int busyStatus = resultObj.getInt("body");
                        if (busyStatus == 0) {
                            lblbusy.setVisibility(View.GONE);
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callMobile(mobile);
                                }
                            });
                        } else {
                            layout.setClickable(false);
                            lblbusy.setVisibility(View.VISIBLE);
                            // setOnClickListener makes the row clickable again after the
                            // setClickable(false) above, so taps do reach this alert.
                            layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (busyStatus != 0) {
                                        ConfirmDialog.showAlert(HosAppointDetailActivity.this, "对方医生现在正忙，请稍后再试", new DialogClickListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                                        return;
                                    }
                                }

                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
        busyFlagRequest.execute();
    }

    /**
     * EventBus delivers methods with this name on the main thread. Any non-null TransferdetaiParam
     * reloads the record, but only when the screen was opened with a transfer id.
     */
    public void onEventMainThread(TransferdetaiParam param) {
        if (param != null) {//刷新界面，需要通知
            reloadIfTransferId();
        }
    }


    /**
     * 打开申请界面
     */
    public void openApplyActivity(Doctor doctor) {
        // Passes the current patient, the intent's TransferPatient and the chosen doctor to the
        // application screen. clearTopClassName names this activity. The transfer type is fixed to
        // InpatientReferral and the clinic type to 1.
        selectedDoctor = doctor;
        Intent intent = new Intent(HosAppointDetailActivity.this.getActivity(), HosAppointApplicationActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("transferandpatient", transferPatient);
        intent.putExtra("doctor", selectedDoctor);
        intent.putExtra("clearTopClassName", HosAppointDetailActivity.class.getName());
        if (otherDocs != null) {
            intent.putExtra("docList", otherDocs);
        }
        intent.putExtra("clinictype", 1);
        //选择转住院直接打住院转诊
        intent.putExtra("transferType", TransferType.InpatientReferral.value());
        startActivity(intent);
    }

    private void selectHospital() {
        // Opens the hospital list with KEY_DATA_INTEGER set to 1; this screen does not wait for or
        // read any result from it.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/hospitallist")
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                .navigation(this.getActivity());
    }

    private void revokeTransfer() {//撤回 取消已预约的转诊记录
        // The cancelling organ, department and doctor are all taken from the model's requesting
        // doctor, whoever is signed in. The transfer id comes from the loaded record.
        TransferModel transferModel = new TransferModel();
        transferModel.setCancelOrgan(detailModel.requestDoctor.organ);
        transferModel.setCancelDepart(detailModel.requestDoctor.organProfession);
        transferModel.setCancelDoctor(detailModel.requestDoctor.doctorId);
        transferModel.setTransferId(transfer.getTransferId());
        ApiClient.getInstance().create(TransferService.class).revokeInhospDoctor(transferModel).compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {

                    @Override
                    public void onNext(@NonNull Object response) {
                        onSuccess((Boolean) response);
                    }

                    public void onSuccess(@NonNull Boolean response) {
                        LoadingDialog.dismiss();
                        ToastHelper.show(getString(R.string.ngr_appoint_revoke_success), Toast.LENGTH_SHORT);
                        // Success and error both reload this record and post the list refresh, so
                        // both screens show the server's state after the attempt.
                        requestTransferDetail();
                        EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                    }

                    @Override
                    public void onError(@NonNull Throwable error) {
                        LoadingDialog.dismiss();
                        requestTransferDetail();
                        EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                        if (!StringUtils.isEmpty(error.getMessage())) {
                            ToastHelper.showMessage(error.getMessage());
                        }
                    }
                });
    }

    /**
     * 通知刷新界面消息
     */
    public static class TransferdetaiParam implements Serializable {
    }

}
