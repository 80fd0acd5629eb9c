/*
 * Loads one lab test appointment, by the id passed in the intent, and fills the screen with
 * patient, item and status data. onCreate reads checkRequestId and binds views, and onStart runs
 * loadTestDetail each time the screen becomes visible. That load calls CheckApi.getLabRecordDetail
 * on an IO thread and hands the ExaminationTestItem to the main thread. The response sets the
 * shared fields patient, checkDetail and reportOrganDocId, which the later click handlers read.
 * checkDetail.status then drives three switches: the status label, the button's text and
 * visibility, and the action the button starts.
 */
package com.syteza.ngaridoctor.examine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 检验预约单详情界面
 */

public class ExaminationTestDetailActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout bodyLayout;
    private LinearLayout patientInfoLayout;
    private TextView patientNameView;
    private TextView sexView;
    private TextView ageView;
    private TextView projectNameView;
    private TextView addressView;
    private TextView checkTimeView;
    private TextView attentionView;
    private TextView preliminaryDiagnosisView;
    private TextView examNoteView;
    private TextView statusView;
    private Button appointButton;
    private TextView cancelReasonView;
    /**
     * Filled from the detail response; openPatientInfo returns early while it is still null.
     */
    private Patient patient = null;
    /**
     * Request id from the intent extra "checkRequestId", 0 when absent; used for the detail query
     * and passed on to the cancel screen.
     */
    private int checkRequestId;
    /**
     * Latest lab record from the response; its status field selects the label, the button state
     * and the click action.
     */
    private CheckTestDetialBean checkDetail;
    /**
     * Appended to Config.proxyUrl to open the report; an empty value makes openElectricReport show
     * a toast instead.
     */
    private String reportOrganDocId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_examine_activity_examinationdetailtest);
        checkRequestId = getIntent().getIntExtra("checkRequestId", 0);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // AppSession is re-initialised with this activity only when the activity is really
        // closing, not on an ordinary pause.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    private void initViews() {
        bodyLayout = (LinearLayout) findViewById(R.id.llbody);
        patientInfoLayout = (LinearLayout) findViewById(R.id.llpatientInfo);
        // The patient row, back bar and button share the base class listener; onClick below
        // branches on these three view ids.
        patientInfoLayout.setOnClickListener(mNoDoubleClickListener);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_examine_jianyanyuyuedan);

        patientNameView = (TextView) findViewById(R.id.tv_pi_name);
        sexView = (TextView) findViewById(R.id.sex);
        ageView = (TextView) findViewById(R.id.lblage);
        projectNameView = (TextView) findViewById(R.id.lblprojectname);
        addressView = (TextView) findViewById(R.id.lbladdress);
        checkTimeView = (TextView) findViewById(R.id.lblchecktime);
        attentionView = (TextView) findViewById(R.id.lblattentionthing);
        preliminaryDiagnosisView = (TextView) findViewById(R.id.lblchubuzhenduan);
        examNoteView = (TextView) findViewById(R.id.jianchashuoming);
        cancelReasonView = (TextView) findViewById(R.id.tv_cancel_reason);

        appointButton = (Button) findViewById(R.id.btn_yuyue);
        appointButton.setOnClickListener(mNoDoubleClickListener);

        statusView = (TextView) findViewById(R.id.lblStatusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate fetches the record again whenever the screen
        // returns to the front, for example after the cancel screen closes, so the label and
        // button follow the latest status.
        loadTestDetail();
    }

    private void loadTestDetail() {
        // The request runs on the IO scheduler and results are observed on the main thread,
        // because the handlers update views.
        ApiClient.getInstance().create(CheckApi.class).getLabRecordDetail(checkRequestId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                // The observer is untyped, so the emitted object is cast; any other type would
                // throw ClassCastException here.
                ExaminationTestItem item = (ExaminationTestItem) o;
                handleItem(item);
            }

            public void handleItem(@NonNull ExaminationTestItem item) {
                if (item != null) {
                    // The body is made visible only once a response item has arrived.
                    bodyLayout.setVisibility(View.VISIBLE);
                    patient = item.patient;
                    fillPatientInfo();
                    // checkDetail must be assigned before fillItemInfo, updateStatusText and
                    // updateAppointButton run, because all three read it.
                    checkDetail = item.labRecordInfo;
                    reportOrganDocId = item.labRecordInfo.organDocID;
                    fillItemInfo();
                    updateStatusText();
                    updateAppointButton();
                }
            }

            // Errors show a toast; nothing is retried, and the views keep whatever the
            // layout or a previous load set.
            @Override
            public void onError(@NonNull Throwable e) {
                ToastHelper.show("加载失败，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Button per status: 0 shows the report text, 2 shows the cancel text until the check day
     * begins, 6 to 9 show the rebook text, and 1, 3, 4, 5 and 10 hide it. Any other value leaves
     * the button visible with its previous text.
     */
    private void updateAppointButton() {
        appointButton.setVisibility(View.VISIBLE);
        switch (checkDetail.status) {
            case 0:
                appointButton.setText(R.string.ngr_examine_chakanbaogao);
                appointButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                appointButton.setVisibility(View.GONE);
                break;
            case 2:
                appointButton.setVisibility(View.VISIBLE);
                appointButton.setText(R.string.ngr_examine_quxiaojianyan);
                try {
                    // hide the cancel button once the check day has begun
                    String checkDateStr = DateUtils.formatDateWithPattern(checkDetail.checkDate, "yyyy-MM-dd HH:mm:ss").substring(0, 10) + " 00:00:00";
                    // The first ten characters are the yyyy-MM-dd part, and appending midnight
                    // means a 14:30 check is compared from 00:00 of that day, not from its hour.
                    long checkDateLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(checkDateStr).getTime();
                    long nowDateLong = System.currentTimeMillis();
                    // A negative difference means midnight of the check day has already passed.
                    if ((checkDateLong - nowDateLong) < 0) {
                        appointButton.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                appointButton.setVisibility(View.GONE);
                break;
            case 4:
                appointButton.setVisibility(View.GONE);
                break;
            case 5:
                appointButton.setText(R.string.ngr_examine_chakanbaogao);
                appointButton.setVisibility(View.GONE);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                appointButton.setText(R.string.ngr_examine_examinationdetail_chongxinyuyue);
                break;
            case 10:
                appointButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Statuses 2 and 3 share one label, 4 and 5 another, and 6 to 9 the cancel label; unknown
     * values hide the label, and a null checkDetail leaves it untouched.
     */
    private void updateStatusText() {
        if (checkDetail != null) {
            switch (checkDetail.status) {
                case 0:
                    setStatusText(getString(R.string.ngr_examine_published_report));
                    break;
                case 1:
                    setStatusText(getString(R.string.ngr_examine_wait_for_confirm));
                    break;
                case 2:
                case 3:
                    setStatusText(getString(R.string.ngr_examine_wait_for_test));
                    break;
                case 4:
                case 5:
                    setStatusText(getString(R.string.ngr_examine_wait_for_report));
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    setStatusText(getString(R.string.ngr_examine_cancel_check));
                    break;

                case 10:
                    setStatusText("已完成");
                    break;

                default:
                    statusView.setVisibility(View.GONE);
            }
        }
    }

    private void fillItemInfo() {
        projectNameView.setText(checkDetail.labItemName);
        addressView.setText(checkDetail.labAddress);
        // Only the date part is shown here; updateAppointButton uses the same value to decide
        // about cancelling.
        checkTimeView.setText(DateUtils.formatDateWithPattern(checkDetail.checkDate, "yyyy-MM-dd"));
        attentionView.setText(formatMemo(checkDetail.memo));
        preliminaryDiagnosisView.setText(checkDetail.disease);
        examNoteView.setText(checkDetail.remark);
        // An empty remark hides both the remark row and its text view.
        if (StringUtils.isEmpty(checkDetail.remark)) {
            findViewById(R.id.ll_jianchashuoming).setVisibility(View.GONE);
            examNoteView.setVisibility(View.GONE);
        }
        cancelReasonView.setText(checkDetail.cancelResean);
        // Without a cancel reason, the reason row is hidden and the notes row takes the rounded
        // bottom background. With a reason, the notes row turns plain white and the reason row
        // shows below it.
        if (StringUtils.isEmpty(checkDetail.cancelResean)) {
            findViewById(R.id.ll_cancel_reason).setVisibility(View.GONE);
            findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.drawable.ngr_examine_bg_corner_white_bottom);
        } else {
            findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.color.white);
            findViewById(R.id.ll_cancel_reason).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null or empty memo yields an empty string; otherwise each <br> tag becomes a newline, so
     * "a<br>b" shows on two lines.
     */
    private String formatMemo(String memo) {
        if (StringUtils.isEmpty(memo))
            return "";
        return memo.replace("<br>", "\n");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            goBack();
        } else if (id == R.id.btn_yuyue) {
            handleAppointClick();
        } else if (id == R.id.llpatientInfo) {
            openPatientInfo();
        }
    }

    /**
     * Statuses 0 and 5 open the report, 1 offers a call to support, 2 opens the lab cancel screen,
     * and 6 to 9 go to hospital selection; any other status does nothing.
     */
    private void handleAppointClick() {
        switch (checkDetail.status) {
            case 0:
                openElectricReport();
                break;
            case 1:
                showContactDialog();
                break;
            case 2:
                openCancelCheck();
                break;
            case 5:
                openElectricReport();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                goToHospitalTest();
                break;
        }
    }

    private void goToHospitalTest() {
        switch (checkDetail.status.intValue()) {
        }
        // Opens the hospital selection screen with the current patient and record.
        SelectHospistalExaminationTestActivity.start(this, patient, checkDetail);
    }

    private void openElectricReport() {
        if (StringUtils.isEmpty(reportOrganDocId)) {
            ToastHelper.show("该医院暂未开通报告服务", Toast.LENGTH_SHORT);
        } else {
            // The report URL is Config.proxyUrl followed directly by the document id, with no
            // separator added.
            WebViewActivity.start(this, Config.proxyUrl + reportOrganDocId, getString(R.string.ngr_examine_electric_report));
        }
    }

    private void openCancelCheck() {
        // Type 1 makes the cancel screen use the lab record API.
        ExamineCancleActivity.start(this, checkRequestId, 1);
    }

    private void showContactDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_examine_lianxinalikefu));
        builder.setNegativeButton(getString(R.string.ngr_examine_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button dials; both buttons close the dialog first.
        builder.setPositiveButton(getString(R.string.ngr_examine_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callService();
            }
        });
        builder.create().show();
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here, and the event then still goes to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fillPatientInfo() {
        try {
            if (patient != null) {
                patientNameView.setText(patient.getPatientName());
                // Sex code "1" shows the male text; every other value, null included, shows the
                // female text.
                if ("1".equals(patient.getPatientSex())) {
                    sexView.setText(getString(R.string.ngr_examine_male));
                } else {
                    sexView.setText(getString(R.string.ngr_examine_female));
                }
                if (patient.getBirthday() != null) {
                    try {
                        String age = "";
                        // The birthday must be in yyyy-MM-dd form; on a parse failure the age view
                        // keeps its previous text.
                        age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday()));

                        ageView.setText(age);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openPatientInfo() {
        // Before the detail has loaded there is no patient, so a tap on the patient row does
        // nothing.
        if (patient == null) {
            return;
        }
        PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
    }

    @Override
    public Object getInstanceParam(Object id) {
        return null;
    }

    @Override
    public void handle(View sender, Object result) {

    }

    private void callService() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // Dashes are removed from the service number before the tel: URI is built; ACTION_CALL
        // dials at once and needs the call permission.
        intent.setData(Uri.parse("tel:" + Config.servicePhone.replace("-", "")));
        startActivity(intent);
    }

    private void setStatusText(String status) {
        // HTML font tags render the fixed prefix in grey and the status in orange.
        statusView.setText(Html.fromHtml("<font color='#818181'>" + getString(R.string.ngr_examine_inquire_status) +
                "</font><font color='#FFA21C'>" + status + "</font>"));
        statusView.setVisibility(View.VISIBLE);
    }

}
