/*
 * Shows the detail of one examination request for the signed-in doctor, identified by the
 * "checkRequestId" intent extra. Every onStart runs CheckRequestDetailTask, and a response whose
 * code is 200 has its body parsed into a DetailByCheckRequestModel. The patient header, the
 * request fields, the status label and the action button are then filled in that order from the
 * shared patient, checkRequest and organCheckItem fields. A click on the action button switches on
 * the same status number that chose its label, and opens the report, the contact dialog, the
 * cancel screen or the rebooking screen.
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CheckRequestDetailTask;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.OrganCheckItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.DetailByCheckRequestModel;
import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查申请单详情
 **/
@Route(path = "/exame/examedetail")
public class ExaminationDetailActivity extends SysFragmentActivity {

    /**
     * Read from the intent extra and defaults to 0 when the extra is absent; it is sent with the
     * detail request and passed on to the cancel screen.
     */
    private int checkRequestId;       // 检查预约ID

    private LinearLayout bodyLayout;

    private LinearLayout patientInfoLayout;   // 患者信息
    private TextView patientNameText;
    private TextView sexText;
    private TextView ageText;

    private LinearLayout backLayout;
    private TextView titleText;

    private TextView projectNameText;
    private TextView checkBodyText;
    private TextView addressText;
    private TextView checkTimeText;
    private TextView attentionText;
    private TextView diagnosisText;
    private TextView explanationText;
    private TextView complaintText;
    private TextView historyText;
    private TextView processMethodText;
    private TextView cancelReasonText;

    private Button appointButton;
    private TextView statusText;

    /**
     * Stays null until a load succeeds, so the profile and rebooking actions depend on data having
     * arrived.
     */
    private Patient patient = null;
    private CheckRequest checkRequest;
    private OrganCheckItem organCheckItem;
    private DetailByCheckRequestModel detailModel;
    /**
     * Copied from checkRequest on each load; openReport treats an empty value as no report
     * service.
     */
    private String organDocId;
    private LinearLayout checkTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_examine_activity_examinationdetail);
        // The value is read once here, while onStart reloads the data, so the same request is
        // fetched again each time the screen returns to the foreground.
        checkRequestId = getIntent().getIntExtra("checkRequestId", 0);
        initViews();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is really closing, not on a plain pause, is the session
        // re-initialised with this activity.
        if (this.isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    private void initViews() {

        bodyLayout = findViewById(R.id.llbody);
        patientInfoLayout = findViewById(R.id.llpatientInfo);
        // The patient header, back row and action button share one listener, and their clicks are
        // told apart by view id in onClick.
        patientInfoLayout.setOnClickListener(mNoDoubleClickListener);
        backLayout = findViewById(R.id.llback);
        checkTimeLayout = findViewById(R.id.ll_checktime);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        titleText = findViewById(R.id.lblcenter);
        titleText.setText(R.string.ngr_examine_jianchayuyuedan);
        patientNameText = findViewById(R.id.tv_pi_name);
        sexText = findViewById(R.id.sex);
        ageText = findViewById(R.id.lblage);
        complaintText = findViewById(R.id.tv_main);
        historyText = findViewById(R.id.tv_histtory);
        processMethodText = findViewById(R.id.tv_process_method);
        projectNameText = findViewById(R.id.lblprojectname);
        checkBodyText = findViewById(R.id.lblcheckbody);
        addressText = findViewById(R.id.lbladdress);
        checkTimeText = findViewById(R.id.lblchecktime);
        attentionText = findViewById(R.id.lblattentionthing);
        diagnosisText = findViewById(R.id.lblchubuzhenduan);
        explanationText = findViewById(R.id.jianchashuoming);
        cancelReasonText = findViewById(R.id.tv_cancel_reason);
        appointButton = findViewById(R.id.btn_yuyue);
        appointButton.setOnClickListener(mNoDoubleClickListener);
        statusText = findViewById(R.id.lblStatusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate means that coming back from the cancel or rebooking
        // screens refreshes the status and button.
        loadData();
    }

    /**
     * 加载检查详情数据
     **/
    private void loadData() {
        // The doctor id must be a numeric string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        CheckRequestDetailTask task = new CheckRequestDetailTask(this, checkRequestId, Integer.parseInt(AppSession.doctorId));
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int status, String message) {
            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Any code other than 200 leaves the body layout and all views untouched.
                    if (object.getInt("code") == 200) {
                        bodyLayout.setVisibility(View.VISIBLE);
                        detailModel = JsonUtils.fromJson(object.getString("body"), DetailByCheckRequestModel.class);
                        if (detailModel != null) {
                            patient = detailModel.patient;
                            fillPatientInfo();
                            checkRequest = detailModel.checkRequest;
                            organCheckItem = detailModel.organCheckItem;
                            // The model's checkRequest is dereferenced without a null check here,
                            // so the body is expected to always carry it.
                            organDocId = detailModel.checkRequest.getOrganDocID();
                            // checkRequest and organCheckItem must be assigned before these three
                            // calls, because each of them reads those fields.
                            updateDetailViews();
                            updateStatusText();
                            updateAppointButton();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.sendRequest();
    }

    /**
     * The status number picks both whether the button shows and its label, and onAppointClick maps
     * the same numbers to the matching action.
     */
    private void updateAppointButton() {
        appointButton.setVisibility(View.VISIBLE);
        switch (checkRequest.getStatus()) {
            case 0: //已生成报告
                appointButton.setText(R.string.ngr_examine_chakanbaogao);
                appointButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                //待确认
                appointButton.setVisibility(View.GONE);
                break;
            case 2: {
                //检查日期"yyyy-08-31 08:10:00"
                appointButton.setVisibility(View.VISIBLE);
                appointButton.setText(R.string.ngr_examine_quxiaojiancha);

                // startDate is expected as "yyyy-MM-dd HH:mm:ss"; only the day part is kept and
                // set to midnight, so the button hides once that day has begun, even before the
                // exam time.
                String checkDate = checkRequest.getStartDate();
                if (!StringUtils.isEmpty(checkDate)) {
                    // substring(0, 10) needs at least ten characters, or it throws
                    // StringIndexOutOfBoundsException.
                    checkDate = checkDate.substring(0, 10);
                    checkDate += " 00:00:00";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = format.parse(checkDate);
                        long longTime = date.getTime();
                        // A negative difference means the midnight of the exam day already lies in
                        // the past relative to the device clock.
                        if (longTime - System.currentTimeMillis() < 0) {
                            appointButton.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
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
            // Statuses 6 to 9 keep the visibility set at the top of the method and get the
            // rebooking label.
            case 7:
            case 8:
            case 9:
                appointButton.setText(R.string.ngr_examine_examinationdetail_chongxinyuyue);
                break;
            case 10: //已完成
                appointButton.setVisibility(View.GONE);
                break;
            // Status 11 has no break, so it runs the case 12 code as well and ends with the cancel
            // label and the same date check.
            case 11:
                appointButton.setVisibility(View.GONE);
            case 12:
                //检查日期"yyyy-08-31 08:10:00"
                appointButton.setVisibility(View.VISIBLE);
                appointButton.setText(R.string.ngr_examine_quxiaojiancha);

                String checkDate = checkRequest.getStartDate();
                if (!StringUtils.isEmpty(checkDate)) {
                    checkDate = checkDate.substring(0, 10);
                    checkDate += " 00:00:00";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = format.parse(checkDate);
                        long longTime = date.getTime();
                        if (longTime - System.currentTimeMillis() < 0) {
                            appointButton.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Unknown status numbers hide the label rather than showing stale text.
     */
    private void updateStatusText() {
        if (checkRequest == null) {
            return;
        }
        switch (checkRequest.getStatus()) {
            case 0: //已生成报告
                showStatus(getString(R.string.ngr_examine_published_report));
                break;
            case 1:
                //待确认
                showStatus(getString(R.string.ngr_examine_wait_for_confirm));
                break;
            case 2://待检查
            case 3:
                showStatus(getString(R.string.ngr_examine_wait_for_check));
                break;
            case 4:
            case 5:
                //未生成报告
                showStatus(getString(R.string.ngr_examine_wait_for_report));
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                showStatus(getString(R.string.ngr_examine_cancel_check));
                break;
            case 10:
                showStatus("已完成");
                break;
            case 11:
                showStatus("未分配");
                break;
            case 12:
                showStatus(getString(R.string.ngr_examine_wait_for_check));
                break;
            default:
                statusText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 显示请求最新状态
     */
    private void showStatus(String text) {
        // Builds HTML with the status prefix in grey and the status text in orange; the text is
        // inserted without escaping, so it is rendered as markup.
        statusText.setText(Html.fromHtml("<font color='#818181'>"
                + getString(R.string.ngr_examine_inquire_status) + "</font><font color='#FFA21C'>" + text + "</font>"));
        statusText.setVisibility(View.VISIBLE);
    }

    /////////////////////////病历信息////////////////////////////////////////

    private void updateDetailViews() {
        // The check time row is hidden for appointType 2, and for appointType 1 while the status
        // is 1 or 11; otherwise it is shown only when startDate is non-null.
        if (checkRequest.appointType == 2) {
            checkTimeLayout.setVisibility(View.GONE);
            //待确认
        } else if (checkRequest.appointType == 1 && (checkRequest.getStatus() == 11 || checkRequest.getStatus() == 1)) {
            checkTimeLayout.setVisibility(View.GONE);
        } else {
            if (checkRequest.getStartDate() != null) {
                checkTimeLayout.setVisibility(View.VISIBLE);
                checkTimeText.setText(DateUtils.formatMonthDayDash(checkRequest.getStartDate()));
            }
        }
        projectNameText.setText(checkRequest.getCheckItemName());
        checkBodyText.setText(checkRequest.getBodyPartName());
        // Concatenates the organ text with the item address; organCheckItem must be non-null here.
        addressText.setText(checkRequest.getOrganIdText() + organCheckItem.getCheckAddr());
        attentionText.setText(formatMemo(organCheckItem.getMemo()));
        diagnosisText.setText(checkRequest.getDisease());
        explanationText.setText(checkRequest.getPurpose());
        complaintText.setText(checkRequest.complain);
        historyText.setText(checkRequest.getDiseasesHistory());
        processMethodText.setText(checkRequest.processingMethod);

        // Each optional section hides both its row container and its text view when the value is
        // empty or null.
        if (StringUtils.isEmpty(checkRequest.getPurpose())) {
            findViewById(R.id.ll_jianchashuoming).setVisibility(View.GONE);
            explanationText.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(checkRequest.complain)) {
            findViewById(R.id.ll_main).setVisibility(View.GONE);
            complaintText.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(checkRequest.getDiseasesHistory())) {
            findViewById(R.id.ll_history).setVisibility(View.GONE);
            historyText.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(checkRequest.processingMethod)) {
            findViewById(R.id.ll_process_method).setVisibility(View.GONE);
            processMethodText.setVisibility(View.GONE);
        }

        // 取消原因
        cancelReasonText.setText(checkRequest.getCancelResean());
        // When the cancel-reason row is hidden the attention row becomes the last visible row, so
        // it takes the bottom-rounded background; otherwise it gets a plain white one.
        if (StringUtils.isEmpty(checkRequest.getCancelResean())) {
            findViewById(R.id.ll_cancel_reason).setVisibility(View.GONE);
            //圆角最后一个
            findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.drawable.ngr_examine_bg_corner_white_bottom);
        } else {
            findViewById(R.id.ll_zhuyishixiang).setBackgroundResource(R.color.white);
            findViewById(R.id.ll_cancel_reason).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理换行符号
     */
    private String formatMemo(String memo) {
        // Null or empty memo gives ""; otherwise every "<br>" becomes a newline, for example
        // "a<br>b" becomes "a" and "b" on two lines.
        if (StringUtils.isEmpty(memo)) return "";
        return memo.replace("<br>", "\n");
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the back row, the action button and the patient header by view id.
        int vId = v.getId();
        if (vId == R.id.llback) {
            closeActivity();

        } else if (vId == R.id.btn_yuyue) {
            onAppointClick();

        } else if (vId == R.id.llpatientInfo) {
            openPatientProfile();

        }
    }

    /**
     * checkRequest must already be loaded; statuses 3, 4, 10 and unknown values do nothing.
     */
    private void onAppointClick() {
        switch (checkRequest.getStatus()) {
            case 0:
                // 查看报告
                openReport();
                break;
            case 1:
                //待确认 进行电话咨询
                showContactDialog();
                break;
            case 2:    // 取消检查
            case 11:// 取消检查
            case 12:// 取消检查
                cancelExamine();
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                // 查看报告
                openReport();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                goToHospitalSelect();
                break;
            case 10:
                break;
            default:
                break;
        }
    }

    /**
     * 重新预约 点击跳转到申请检查单页面
     */
    private void goToHospitalSelect() {
        int status = checkRequest.getStatus();
        // Passes the current patient and request to the hospital selection screen so the new
        // booking can start from them.
        SelectHospistalExaminationActivity.start(this, patient, checkRequest);
    }

    /**
     * 打开报告单
     */
    private void openReport() {
        // With no organ document id a toast is shown instead of the report; otherwise the report
        // URL is the proxy base followed by the id.
        if (StringUtils.isEmpty(organDocId)) {
            ToastHelper.show("该医院暂未开通报告服务", Toast.LENGTH_SHORT);
        } else {
            WebViewActivity.start(this, Config.proxyUrl + organDocId, getString(R.string.ngr_examine_electric_report));
        }
    }

    /**
     * 取消检查
     */
    private void cancelExamine() {
        // Hands over the request id and a fixed 0 to the cancel screen; onStart reloads the detail
        // on return.
        ExamineCancleActivity.start(this, checkRequestId, 0);
    }

    private void showContactDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_examine_lianxinalikefu));
        builder.setNegativeButton(getString(R.string.ngr_examine_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The call button dismisses the dialog first and then starts the service call.
        builder.setPositiveButton(getString(R.string.ngr_examine_call), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callService();
            }
        }).create().show();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key closes the activity here; the event still goes to the superclass
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getInstanceParam(Object instance) {
        return null;
    }

    @Override
    public void handle(View view, Object data) {
    }

    /**
     * 填充患者信息
     **/
    private void fillPatientInfo() {
        try {
            if (patient != null) {
                String name = patient.getPatientName();
                patientNameText.setText(name);
                // Only the string "1" gives the male label, and any other value, null included,
                // gives the female label.
                if ("1".equals(patient.getPatientSex())) {
                    sexText.setText(getString(R.string.ngr_examine_male));
                } else {
                    sexText.setText(getString(R.string.ngr_examine_female));
                }
                // 从后台中获取的day格式是：yyyy-mm-dd
                if (patient.getBirthday() != null) {
                    String day = patient.getBirthday();
                    // The birthday is parsed as yyyy-MM-dd and turned into an age text by
                    // DateUtils.calculateAge; on a parse or other failure the age view keeps its
                    // previous text.
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt = format.parse(day);
                        String age = DateUtils.calculateAge(dt);
                        ageText.setText(age);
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

    /**
     * 打开患者档案
     ***/
    private void openPatientProfile() {
        // Uses the loaded patient's MPI id, so patient must be non-null, which holds only after a
        // successful load.
        PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
    }

    /**
     * 拨打客服电话
     **/
    private void callService() {
        Intent intent = new Intent();
        // ACTION_CALL dials directly without a dialer screen and needs the CALL_PHONE permission
        // on Android.
        intent.setAction("android.intent.action.CALL");
        // Dashes are removed from the service number before building the tel URI, for example
        // "12-34" becomes "tel:1234".
        intent.setData(Uri.parse("tel:" + Config.servicePhone.replace("-", "")));
        startActivity(intent);
    }

}
