/*
 * Shows a follow-up form page in a web view fragment, with the action bar title taken from the
 * page. It offers one of two actions, chosen by the launch extras. With a phone event it can place
 * a two-way callback between the doctor's mobile and the patient's mobile and then save a phone
 * follow-up record. Without one it posts the SendFollowupEvent on EventBus and closes the screens
 * from WriteFormActivity to this one. While a call is being placed, a "calling" dialog is shown. A
 * one-shot Timer task sends a message to a main-thread Handler that closes the dialog after 3
 * seconds, and onDestroy cancels that Timer.
 */
package com.syteza.ngaridoctor.patient;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.request.SaveFollowPhoneChatRequest;
import com.syteza.ngaridoctor.patient.widget.FollowupPhoneEvent;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访表单详情界面
 *
 */
public class FollowupFormDetail extends SysFragmentActivity
{
    private String url;
    /**
     * Created once, on the first startCall, and never reset to null. Later calls reuse it without
     * showing it again or rescheduling the timer.
     */
    private ConfirmDialog phoneDialog;
    SendFollowupEvent sendEvent;
    private String mobile;
    private SysWebViewFragment webFragment;
    private int followgroupId;
    private  String  assessId;
    private String mpid;
    private String patientName;

    /**
     * Its presence decides whether the bar shows the call action or the send action.
     */
    FollowupPhoneEvent phoneEvent;

    /**
     * @param context
     * @param url
     * @param followgroupId  团队id
     * @param sendEvent
     */
    public static void startWithSendEventGroup(Context context, String url, int followgroupId, SendFollowupEvent sendEvent)
    {
        Intent intent = new Intent(context, FollowupFormDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("info", sendEvent);
        intent.putExtra("followgroupId",followgroupId);
        context.startActivity(intent);
    }
    /**
     * Puts no followgroupId, so it reads as -1 and saveCallRecord leaves out teamId.
     */
    public static void startWithSendEvent(Context context, String url, SendFollowupEvent sendEvent)
    {
        Intent intent = new Intent(context, FollowupFormDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("info", sendEvent);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param url
     * @param followgroupId  团队id
     * @param phoneEvent

     */
    public static void startWithPhoneEvent(Context context, String url,int  followgroupId, FollowupPhoneEvent phoneEvent){
        Intent intent = new Intent(context, FollowupFormDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("chatInfo", phoneEvent);
        intent.putExtra("followgroupId",followgroupId);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        phoneEvent = (FollowupPhoneEvent) getIntent().getSerializableExtra("chatInfo");
        // -1 means no team. saveCallRecord adds teamId only for any other value.
        followgroupId = getIntent().getIntExtra("followgroupId",-1);
        // The phone fields stay null when there is no phone event. They are used only by the call
        // flow.
        if (phoneEvent != null){
            mobile = phoneEvent.mobile;
            mpid = phoneEvent.mpid;
            assessId = phoneEvent.assessId;
            patientName = phoneEvent.mPatientName;
        }

        // This can be null in phone mode, and there it is never posted.
        sendEvent = (SendFollowupEvent) getIntent().getSerializableExtra("info");
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_followupform_detail);
        webFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);
        webFragment.setCallback(new SysWebViewFragment.PageCallback()
        {
            @Override
            public void onTitleReceived(String title)
            {
                mHintView.getActionBar().setTitle(title);
            }

            @Override
            public void onError()
            {
            }

        });
        webFragment.loadUrl(url);
        if (phoneEvent != null) {
            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("拨打电话")
            {
                @Override
                public void onItemClick(View v)
                {
                    FollowupFormDetail.this.showCallDialog();
                }
            });
        } else {
            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("发送")
            {
                @Override
                public void onItemClick(View v)
                {
                    // Subscribers to SendFollowupEvent receive the form first, then the screens
                    // from WriteFormActivity through this one are closed.
                    EventBus.getDefault().post(sendEvent);
                    ActivityStack.finishBetween(WriteFormActivity.class, FollowupFormDetail.class);
                }
            });
        }

    }

    private void showCallDialog()
    {
        EventStatistics.onEvent(this.getActivity(), "NRD_FollowUp_TelephoneFollowUpPhone");
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setView(View.inflate(this, R.layout.ngr_patient_dialog_inquire_phone, null));
        builder.setNegativeButton(getString(R.string.ngr_patient_inquire_quxiao), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener()
        {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                FollowupFormDetail.this.startCall();
                dialog.dismiss();
            }
        }).create().show();
    }
    private void startCall()
    {
        String mobile = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile();
        // The call is refused when the patient's number equals the doctor's own. A null patient
        // number does not match and goes on.
        if (mobile.equals(this.mobile)) {
            ToastHelper.show(getString(R.string.zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
            return;
        }

        // The dialog and the single timer schedule happen only once, because a TimerTask cannot be
        // scheduled a second time.
        if (phoneDialog == null) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setView(View.inflate(this, R.layout.ngr_patient_dialog_phone, null));
            phoneDialog = builder.create();
            phoneDialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            //为获取屏幕宽、高
            WindowManager.LayoutParams p = this.phoneDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            // The size is set after show() so that the window attributes apply. For example, on a
            // 1920×1080 screen the dialog is 768 pixels high and 864 wide.
            p.height = (int) (display.getHeight() * 0.4);   //高度设置为屏幕的0.4
            p.width = (int) (display.getWidth() * 0.8);    //宽度设置为屏幕的0.8
            this.phoneDialog.getWindow().setAttributes(p);
            this.timerTask.setWhat(0);
            // After 3000 ms, message 0 reaches the handler, which closes the dialog if it is still
            // showing.
            this.timerTask.timer.schedule(timerTask, 3 * 1000);
        }

        // The doctor's number is listed first and the patient's second for the callback request.
        List<String> targets = new ArrayList<String>();
        targets.add(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
        targets.add(this.mobile);
        SdkCallbackRequest request = new SdkCallbackRequest(this, targets);
        request.setFailureListener(new ResponseHandler.FailureListener()
        {
            @Override
            public void processFail(int statusCode, String errorMsg)
            {
                // On failure only the dialog is closed; no message is shown.
                if (phoneDialog != null) {
                    phoneDialog.dismiss();
                }
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener()
        {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo)
            {
                // Success is found by searching the raw text for a 200 code. Otherwise the
                // server's body string is shown as a toast.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    if (phoneDialog != null) {
                        // The call record is saved only once the callback succeeds, and it runs on
                        // a separate request whose result is only logged.
                        saveCallRecord();
                        phoneDialog.dismiss();
                    }
                    ToastHelper.show(getString(R.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        ToastHelper.show(jsonObject.getString("body"), Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.sendRequest();
    }

    //保存电话随访
    private void saveCallRecord(){
        Map<String, Object> mapParams = new HashMap<String, Object>();
        // The record names the patient by mpiId when there is one; otherwise it uses the patient
        // name and mobile.
        if (!StringUtils.isEmpty(mpid)){
            mapParams.put("mpiId", mpid);
        }
        AppSession.getInstance();
        mapParams.put("chatDoctorOrgan", AppSession.doctor.getOrgan());
        mapParams.put("chatDoctorDepart",AppSession.doctor.department);
        mapParams.put("chatDoctor",AppSession.doctor.doctorId);
        if (StringUtils.isEmpty(mpid)){
            mapParams.put("patientName",patientName);
            mapParams.put("patientMobile",mobile);
        }

        // The form assessment id is sent in the message field.
        mapParams.put("message",assessId);
        if (followgroupId != -1){
            mapParams.put("teamId",followgroupId);
        }

        SaveFollowPhoneChatRequest request = new SaveFollowPhoneChatRequest();
        request.map = mapParams;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback(){
            @Override
            public void onSuccess(Serializable response) {
                // The response is cast to Boolean and only logged, and a failure is ignored.
                handleResult((Boolean)response);
            }

            public void handleResult(Boolean result){
                LogUtils.i("FollowupForm+++++"+result);
            }
        },new JsonHttpUtil.FailCallback(){

            @Override
            public void onFail(int statusCode, String reason) {

            }
        });

    }

    /**
     * Created with the activity, so it is bound to the main thread's looper. This lets the Timer
     * thread's message close the dialog on the UI thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0 && FollowupFormDetail.this.phoneDialog != null && FollowupFormDetail.this.phoneDialog.isShowing()) {
                FollowupFormDetail.this.phoneDialog.dismiss();
            }
        }

    };
    /**
     * Runs on its own Timer thread and only forwards its what code to the handler, so no UI work
     * happens off the main thread.
     */
    private class DelayedMessageTask extends TimerTask
    {
        int what;

        private Timer timer = new Timer();

        public void setWhat(int what)
        {
            this.what = what;

        }

        @Override
        public void run()
        {
            Message message = new Message();
            message.what = what;
            FollowupFormDetail.this.handler.sendMessage(message);
        }
    }

    private DelayedMessageTask timerTask = new DelayedMessageTask();

    @Override
    protected void onDestroy()
    {
        // Cancelling the Timer drops a dismissal that is still pending and ends the Timer thread
        // before the activity goes.
        timerTask.timer.cancel();
        super.onDestroy();
    }
}
