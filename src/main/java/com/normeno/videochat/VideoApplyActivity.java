/*
 * Shows the waiting screen for an outgoing video call while the other doctor has not yet answered.
 * The screen shows the local doctor's name and avatar, plays a ringtone, turns the screen on and
 * holds a wake lock. It also starts a 90-second timeout. The callee's name, mobile, token id and
 * session id come from the intent in resloveIntent. The refuse button and the timeout both call
 * cancelCall with the session id and then close the screen. A listener registered with
 * VideoCallManager closes the screen on certain error bits. onDestroy undoes each resource
 * acquired in onCreate.
 */
package com.normeno.videochat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.lidroid.xutils.BitmapUtils;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.call.CallManager;
import com.normeno.nemo.module.CancelCallBean;
import com.normeno.nemo.module.EndPoint;

import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/videochat/apply")
public class VideoApplyActivity extends SysFragmentActivity{

    private String oppDoctorName;
    public String oppDoctorMobile;
    /**
     * Set to -1 when the extra is missing. It is turned into text with +"", so EndPoint then
     * receives "-1".
     */
    public Integer doctorTokenId;
    private String telClinicId;
    private String ssId;
    private TextView infoText;
    private TextView doctorNameView;
    private ImageView avatarView;
    private CallManager callService;
    private Timer timeoutTimer;
    private MediaPlayer ringtonePlayer;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_video_activity_video_apply);
        // The permission request does not block, so the rest of onCreate runs whether or not
        // access is granted.
        requestMediaPermissions();
        infoText = (TextView)findViewById(R.id.tv_info);
        doctorNameView = (TextView)findViewById(R.id.tv_doctor_name);
        doctorNameView.setText(AppSession.doctor.getName());
        avatarView = (ImageView)findViewById(R.id.iv_icon);
        // oppDoctorName must already be filled by resloveIntent, otherwise concatenation shows the
        // text null.
        infoText.setText("正在等待"+oppDoctorName+"医生接受邀请...");
        this.setClickableItems(new int[]{ R.id.btn_refuse });
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
        if (!StringUtils.isEmpty(AppSession.doctor.getPhoto() + ""))
        {

            bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_male_round);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_male_round);
            // The image URL is the API base, then the stored photo path, then the avatar size
            // suffix, joined in that order.
            bitmapUtils.display(avatarView, Config.apiUrl + AppSession.doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
        } else
        {
            avatarView.setImageResource(R.drawable.doctor_male_round);
        }
        callService = VideoCallManager.getInstance().callClient;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        // TimerTask runs on the timer's background thread, so cancelCall and finish are moved onto
        // the UI thread. The delay is 90 * 1000 = 90000 ms, which is 90 seconds.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VideoApplyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShort(VideoApplyActivity.this.getString(R.string.ngr_video_call_no_response));
                        CancelCallBean.CancelCallData cancelCallData = new CancelCallBean.CancelCallData();
                        cancelCallData.ssid = ssId;
                        callService.cancelCall(new EndPoint(oppDoctorMobile,doctorTokenId+""),cancelCallData);
                        finish();
                    }
                });

            }
        }, 90 * 1000);
        ringtonePlayer = SystemUtils.playRingtone(AppBootstrap.getInstance().getContext());
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is only
        // released in onDestroy, and only if it is still held.
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();
        // The listener must be removed in onDestroy, or VideoCallManager would keep calling into a
        // finished activity.
        VideoCallManager.getInstance().addListener(callListener, 1298);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtonePlayer != null) {
            // The ringtone is only stopped here, not released. Release happens in onDestroy, and
            // nothing restarts the ringtone after a pause.
            ringtonePlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeoutTimer != null) {
            // Cancelling the timer keeps the timeout from sending a second cancelCall after the
            // screen has already closed.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        VideoCallManager.getInstance().removeListener(callListener);
    }

    private CallListener2 callListener = new CallListener2() {

        // Only the first matching bit in this order takes effect. For example, error 0x102 has bit
        // 0x2 set, so the screen closes without the callService.reset that bit 0x100 alone would
        // trigger. The method returns false in every case.
        @Override
        public boolean onError(int error, String description)
        {
            //出现以下错误时关闭页面
            if ((error & 0x2) != 0)
            {
                finish();
            }
            else if ((error & 0x10) != 0)
            {
                finish();
            }
            else if ((error & 0x100) != 0)
            {
                callService.reset();
                finish();
            }
            else if ((error & 0x400) != 0)
            {
                finish();
            }

            return false;
        }
    };

    @Override
    public void resloveIntent(Intent intent)
    {
        doctorTokenId = intent.getIntExtra("oppDoctorDoctorTokenId", -1);
        oppDoctorMobile = intent.getStringExtra("oppDoctorMobile");
        oppDoctorName = intent.getStringExtra("oppDoctorName");
        telClinicId = intent.getStringExtra("telClinicId");
        ssId = intent.getStringExtra("ssId");
    }

    @Override
    public void onClick(View v) {
        // Sends the same cancel message as the timeout, using the callee's mobile, token id and
        // session id.
        if (v.getId() == R.id.btn_refuse){
            CancelCallBean.CancelCallData cancelCallData = new CancelCallBean.CancelCallData();
            cancelCallData.ssid=ssId;
            callService.cancelCall(new EndPoint(oppDoctorMobile,doctorTokenId+""),cancelCallData);
            finish();
        }
    }

    /**
     * Requests the camera permission set only when it is not already held. Denial shows a toast,
     * and a grant needs no further action.
     */
    private void requestMediaPermissions() {
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(VideoApplyActivity.this, PermissionUtils.cameraPermissions)) {
            PermissionUtils.forPermissions(PermissionUtils.cameraPermissions)
                    .setActivity(VideoApplyActivity.this)
                    .setCallback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                            } else {
                                ToastHelper.showShort("拍照或录音权限未获取，拍照或录音功能无法使用");
                            }
                        }
                    }).request();
        }
    }

}
