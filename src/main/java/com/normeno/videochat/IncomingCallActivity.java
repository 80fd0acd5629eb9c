/*
 * Shows the incoming video-call prompt. It reads the invitation from the launching intent, wakes
 * the screen and keeps it on, plays a ringtone and starts a 90-second timer. The business type
 * held by the shared call manager decides which invitation bean (p2p, conference or talk) fills
 * the name, hint and avatar. The same type decides how accept, reject and timeout answer the
 * caller. Reject and timeout stop the ringtone, release the wake lock and finish, and accept does
 * the same except that it does not finish for the p2p types. onDestroy releases the player,
 * cancels the timer and removes the call listener added in onCreate.
 */
package com.normeno.videochat;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.lidroid.xutils.BitmapUtils;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.call.CallManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.JoinBean;
import com.normeno.nemo.module.RejectBean;
import com.normeno.nemo.module.VideoBusinessType;

import java.io.IOException;
import java.io.Serializable;

public class IncomingCallActivity extends SysFragmentActivity {

    private CallManager callManager;

    private ImageView hangupButton, acceptButton;
    private CircleImageView avatarView;

    private TextView nameView, hintView;

    private MediaPlayer ringtonePlayer;

    private InComingCallActivityParam inviteParam;

    private PowerManager.WakeLock wakeLock;

    /**
     * Built when the activity is constructed, so AppSession.doctor and the login user must already
     * be set. It is the local end point passed when meet-clinic and talk calls are placed.
     */
    private EndPoint localEndPoint = new EndPoint(AppSession.doctor.getMobile(), String.valueOf(AppSession.getInstance().getLoginUser().getBody().getId()));

    /**
     * Each branch tests a single bit of reason in a fixed order, so when several bits are set only
     * the first match acts. Only the 0x10 case posts finish to the UI thread, and only the 0x100
     * case resets the call manager first. A reason with none of these bits leaves the screen open.
     * It always returns false.
     */
    private CallListener2 callListener = new CallListener2() {

        @Override
        public boolean onError(int reason,String description) {
            // 按错误码标志位关闭来电界面
            if((reason & 0x10) != 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });

            }else if((reason & 0x2) != 0){
                finish();
            }else if((reason & 0x1) != 0) {
                finish();
            }else if((reason & 0x100) !=0){
                callManager.reset();
                finish();
            }else if((reason & 0x200) !=0){
                finish();
            }else if((reason & 0x400) !=0){
                finish();
            }else if((reason & 0x1000) !=0){
                finish();
            }
            return false;
        }
    };

    /**
     * Created with the thread that builds the activity, so message 0 is handled on the main
     * thread. It is posted in onCreate and cancelled in onDestroy.
     */
    Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0) {
                //1分30秒没操作，关闭接受视频聊天
                handleTimeout();
            }
        }
    };

    /**
     * Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed. The
     * param travels as a Serializable extra under "inviteBean", the key resloveIntent reads.
     */
    public static void start(InComingCallActivityParam param) {
        Intent intent = new Intent(AppBootstrap.getInstance().getContext(),
                IncomingCallActivity.class);
        intent.putExtra("inviteBean", param);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        AppBootstrap.getInstance().getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_incoming_call, -1, -1);

        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Everything below reads inviteParam, so resloveIntent must already have filled it, with
        // the bean that matches the current business type present.
        callManager = VideoCallManager.getInstance().callClient;

        avatarView = (CircleImageView)findViewById(R.id.avatar);
        nameView = (TextView)findViewById(R.id.name);
        hangupButton = (ImageView)findViewById(R.id.hangup);
        acceptButton = (ImageView)findViewById(R.id.acceptcall);
        hintView = (TextView)findViewById(R.id.hint);

        setClickableItems(new int[]{R.id.hangup, R.id.acceptcall});

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        //点亮屏幕，SCREEN_BRIGHT_WAKE_LOCK已Deprecated
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        // The lock has no timeout. It stays held until accept, reject, timeout or onDestroy releases it.
        wakeLock.acquire();

        // Clearing message 0 before posting leaves a single pending timer of 90 * 1000 = 90000 ms.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0,90 * 1000);

        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());

        if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD||
                callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO){
            hintView.setText(getResources().getString(R.string.ngr_video_videochat_invitehint_clinic));
            nameView.setText(inviteParam.p2pCallBean.payload.outDoc.doctorName);
            if(!StringUtils.isEmpty(inviteParam.p2pCallBean.payload.outDoc.photo)){
                bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_male_round);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_male_round);
                // The avatar URL is apiUrl plus the photo path plus the DoctorAvatar suffix, and
                // the round default image shows while loading and on failure.
                bitmapUtils.display(avatarView, Config.apiUrl
                        + inviteParam.p2pCallBean.payload.outDoc.photo+ SysImageSizeConfig.DoctorAvatar);
            }else{
                avatarView.setImageResource(R.drawable.doctor_male_round);
            }
        }else if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC){
            hintView.setText(getResources().getString(R.string.ngr_video_videochat_invitehint_consultation));
            nameView.setText(inviteParam.conferenceCallBean.payload.doctorName);
            if(!StringUtils.isEmpty(inviteParam.conferenceCallBean.payload.avatar)){
                bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_male_round);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_male_round);
                bitmapUtils.display(avatarView, Config.apiUrl
                        + inviteParam.conferenceCallBean.payload.avatar+ SysImageSizeConfig.DoctorAvatar);
            }else{
                avatarView.setImageResource(R.drawable.doctor_male_round);
            }
        }else if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            hintView.setText(getResources().getString(R.string.ngr_video_videochat_invite_hint_talk));
            nameView.setText(inviteParam.talkCallBean.payload.doctorName);
            if(!StringUtils.isEmpty(inviteParam.talkCallBean.payload.avatar)){
                bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_male_round);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_male_round);
                bitmapUtils.display(avatarView, Config.apiUrl
                        + inviteParam.talkCallBean.payload.avatar+ SysImageSizeConfig.DoctorAvatar);
            }else{
                avatarView.setImageResource(R.drawable.doctor_male_round);
            }
        }

        VideoCallManager.getInstance().addListener(callListener, 5907);

        // Kept so onPause can stop it, onResume restart it and onDestroy release it.
        ringtonePlayer = SystemUtils.playRingtone(AppBootstrap.getInstance().getContext());

        // Only for the p2p types, and only while the keyguard is locked, the lock-screen route
        // opens as a new task with the caller's userId, doctorName and type 0.
        if ((callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO ||
                callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD)) {
            KeyguardManager mKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                String userId = inviteParam.p2pCallBean.payload.outDoc.userId;
                String doctorName = inviteParam.p2pCallBean.payload.outDoc.doctorName;
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/videochat/lockscreen")
                        .withSerializable("userId", (Serializable) userId)
                        .withSerializable("doctorName", (Serializable) doctorName)
                        .withInt("type", Integer.valueOf(0))
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .navigation(getActivity());
            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Fills inviteParam from the "inviteBean" extra written by start(), which onCreate depends
        // on.
        inviteParam = (InComingCallActivityParam) intent.getSerializableExtra("inviteBean");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        // Cancelling message 0 stops handleTimeout from running after the screen is gone, and
        // removing the listener stops call errors from reaching it.
        timeoutHandler.removeMessages(0);
        releaseWakeLock();
        VideoCallManager.getInstance().removeListener(callListener);

        // Any SelrozoLSActivity still open is closed along with this prompt.
        ActivityStack.finishInstances(SelrozoLSActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ringtone is silent while the screen is hidden, and onResume starts it again.
        if (ringtonePlayer != null)
            ringtonePlayer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If there is no player, a new ringtone is started instead.
        if (ringtonePlayer == null) {
            ringtonePlayer = SystemUtils.playRingtone(AppBootstrap.getInstance().getContext());
        } else if (!ringtonePlayer.isPlaying()) {
            if (!ringtonePlayer.isLooping())
                ringtonePlayer.setLooping(true);
            try {
                ringtonePlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ringtonePlayer.start();
        }
    }

    @Override
    public void onClick(View view) {
        // Hang-up rejects at once. Accept first needs the camera permission; if that is refused,
        // the call is neither accepted nor rejected, and the screen waits for another tap or the
        // timeout.
        if (view.getId() == R.id.hangup) {
            rejectCall();
        } else if (view.getId() == R.id.acceptcall) {
            //如果没有拍照权限无法接受视频通话
            boolean cameraStatus = com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), PermissionUtils.cameraPermissions);
            if (!cameraStatus) {
                PermissionUtils.forPermissions(PermissionUtils.cameraPermissions)
                        .setActivity(getActivity())
                        .setCallback(new PermissionUtils.PermissionCallback() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    acceptCall();
                                } else {
                                    ToastHelper.showShort("拍照或录音权限未获取，拍照或录音功能无法使用");
                                }
                            }
                        }).request();
            } else {
                acceptCall();
            }
        }
    }

    private void acceptCall() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }

        releaseWakeLock();

        if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD||
                callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO){

            if(inviteParam.p2pCallBean.payload.type == BussnissType.APPOINTMENT.value()){

                JoinBean.JoinData data = new JoinBean.JoinData();
                data.ssid = inviteParam.p2pCallBean.payload.sessionId;
                data.type = 1;//1：接收
                callManager.joinConference(data);
                callManager.getConnectionInfo().bussType = ConnectionInfo.BussType.TYPE_TODAYTODO;
            }else if(inviteParam.p2pCallBean.payload.type == BussnissType.ONLINE.value()){
                JoinBean.JoinData data = new JoinBean.JoinData();
                data.ssid = inviteParam.p2pCallBean.payload.sessionId;
                data.type = 1;//1：接收
                callManager.joinConference(data);
                callManager.getConnectionInfo().bussType = ConnectionInfo.BussType.TYPE_CLOUD;
            }

        }else  if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC){
            // The clinic id is the session id with the "nemo_meetclinic_" prefix removed, so
            // "nemo_meetclinic_123" gives 123. Integer.valueOf throws NumberFormatException if
            // what remains is not a number.
            String clinicIdText = inviteParam.conferenceCallBean.payload.session.id.replace("nemo_meetclinic_", "");
            final int clinicId = Integer.valueOf(clinicIdText);
            // The call is placed only when the video screen reports onReady, using the
            // invitation's room number and password and the local end point. This screen finishes
            // right after starting that screen.
            NemoVideoActivity.start(this, new NemoVideoActivity.ActivityCallback() {
                @Override
                public void onReady() {
                    callManager.startCallToEndPoint(AppSession.doctor.getName(),
                            inviteParam.conferenceCallBean.payload.roomNumber,
                            inviteParam.conferenceCallBean.payload.roompwd, localEndPoint, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                }
            }, new InviteDoctorPopup(this, clinicId));
            finish();
        }else if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            // Unlike meet-clinic, talk sends the session id as busId with the talk type alongside
            // the call, and it opens the video screen without an invite popup.
            final CommonDataBean data = new CommonDataBean();
            data.type = VideoBusinessType.TALK.getType();
            data.busId = inviteParam.talkCallBean.payload.session.id;
            NemoVideoActivity.start(this, new NemoVideoActivity.ActivityCallback() {
                @Override
                public void onReady() {
                    callManager.startCallToEndPointWithData(AppSession.doctor.getName(),
                            inviteParam.talkCallBean.payload.roomNumber,
                            inviteParam.talkCallBean.payload.roompwd, localEndPoint, data,ConnectionInfo.BussType.TYPE_TALK);
                }
            });
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the prompt cannot be dismissed that way. Other keys return
        // false without calling super.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Accept, reject, timeout and onDestroy may each call this, and releasing a wake lock that is
     * not held throws, hence the isHeld check.
     */
    private void releaseWakeLock(){
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void rejectCall() {
        ringtonePlayer.stop();
        if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD||
                callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO){
            EndPoint remoteTarget = new EndPoint();
            remoteTarget.userId =inviteParam.p2pCallBean.payload.outDoc.userId;
            remoteTarget.tokenId = inviteParam.p2pCallBean.payload.outDoc.tokenId;
            RejectBean.RejectData d = new RejectBean.RejectData();
            d.reason = getString(R.string.ngr_video_otherpeer_reject_hint);
            d.ssid = inviteParam.p2pCallBean.payload.sessionId;
            callManager.rejectCall(remoteTarget,d);
        }else if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC){
            callManager.sendToEndPoint(new EndPoint(AppSession.doctor.getMobile(), null), "user reject");
        }else if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            callManager.sendToEndPoint(new EndPoint(AppSession.doctor.getMobile(), null), "user reject");
        }
        releaseWakeLock();
        finish();
    }

    private void handleTimeout() {
        //超时未接，发送拒绝后关闭界面
        ringtonePlayer.stop();
        if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC){
            callManager.sendToEndPoint(new EndPoint(AppSession.doctor.getMobile(), null), "user reject");
        }else if(callManager.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK){
            callManager.sendToEndPoint(new EndPoint(AppSession.doctor.getMobile(), null), "user reject");
        }else{
            callManager.reset();
        }
        releaseWakeLock();
        finish();
    }

    /**
     * Always returns null, and handle below does nothing.
     */
    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }

    @Override
    public void handle(View view, Object handleType) {

    }
}
