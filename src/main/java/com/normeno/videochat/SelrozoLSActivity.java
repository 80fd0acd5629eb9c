/*
 * Shows an incoming-call screen that can appear over the lock screen. It wakes the display with a
 * wake lock, and for type 0 it plays a ringtone that a handler stops after 90 seconds. Registered
 * error bits also stop the ringing. A tap either returns to an ongoing call or opens the remote
 * clinic route (type 0), or it places a call to userId, logging in first with stored credentials
 * when needed. onNewIntent reuses the instance for a new caller and restarts the ringtone and
 * timer, and onDestroy releases the player, listener, pending timeout and wake lock.
 */
package com.normeno.videochat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.EndPoint;

@Route(path = "/videochat/lockscreen")
public class SelrozoLSActivity extends Activity {

    private ImageView logoView;
    private TextView titleView;
    private TextView contentView;
    private MediaPlayer mediaPlayer;
    private String userId;
    /**
     * 0 means ring and, on tap, go to the call or clinic. Any other value means a tap places an
     * outgoing call to userId. The default is 0 when the extra is missing.
     */
    private int type;
    /**
     * Acquired in onCreate with no timeout. It is released through releaseWakeLock on a tap, when
     * the alarm stops, or in onDestroy.
     */
    private android.os.PowerManager.WakeLock wakeLock;

    /**
     * Bits 0x10, 2 and 1 all stop the alarm, but only 0x10 posts the work to the UI thread. For
     * example, 0x12 takes the 0x10 branch alone. The method always returns false.
     */
    private CallListener2 callListener = new CallListener2() {
        @Override
        public boolean onError(int errorType, String errorMessage) {
            if ((errorType & 0x10) != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopAlarm();
                    }
                });
            } else if ((errorType & 2) != 0) {
                stopAlarm();
            } else if ((errorType & 1) != 0) {
                stopAlarm();
            }
            return false;
        }
    };

    /**
     * Nulling the player after release lets later calls and onDestroy skip it. The wake lock is
     * released even if no ringtone was playing.
     */
    private void stopAlarm() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseWakeLock();
    }

    private String doctorName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_video_activity_selrozo_ls);
        // Paired with ActivityStack.remove in onDestroy.
        ActivityStack.push(this);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            doctorName = intent.getStringExtra("doctorName");
            type = intent.getIntExtra("type", 0);

        }


        logoView = (ImageView) findViewById(R.id.iv_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(doctorName + getString(R.string.ngr_video_cloud_video_call));


        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquiring.
        wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "bright");
        wakeLock.acquire();

        if (type == 0) {
            mediaPlayer = SystemUtils.playRingtone(AppBootstrap.getInstance().getContext());
            // Clearing first leaves only one pending timeout. The delay is 90 * 1000 = 90 000 ms.
            timeoutHandler.removeMessages(0);
            timeoutHandler.sendEmptyMessageDelayed(0, 90 * 1000);
        }

        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // Looks up this app's own package. If the lookup fails, the icon and title keep their
            // layout defaults.
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

            //获取应用图标
            logoView.setImageResource(packInfo.applicationInfo.icon);

            //getApplicationLabel获取应用名称
            CharSequence charSequence = getPackageManager().getApplicationLabel(packInfo.applicationInfo);

            if (charSequence != null) {
                titleView.setText(charSequence.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // These window flags let the screen appear over the keyguard, switch the display on and
        // keep it on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoCallManager.getInstance().addListener(callListener, 531);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        ((LinearLayout) findViewById(R.id.ll_content)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wake lock is dropped on any tap, before the type-specific work.
                releaseWakeLock();
                if (type == 0) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // If a cloud or today-to-do call is already running, closing this screen
                    // uncovers it. Otherwise the remote clinic route opens, and this activity
                    // stays in place.
                    if (VideoCallManager.getInstance().callClient.isInCall() && (VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD || VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO)) {
                        finish();
                    } else {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/remoteclinic/main").navigation();
                    }
                } else {

                    // A logged-in user calls at once. Otherwise login runs with the stored mobile
                    // and password, and calls on success.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        callEndpoint();
                    } else {
                        //自动登录
                        String mobile = LoginManager.getInstance().getMobile();
                        String password = LoginManager.getInstance().getPassword();
                        login(mobile, password);
                    }
                }

            }
        });
    }

    /**
     * Replaces the caller data for the new intent. The field wakeLock is not touched. A local lock
     * is acquired and released at once only to turn a dark screen on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userId = intent.getStringExtra("userId");
        doctorName = intent.getStringExtra("doctorName");
        type = intent.getIntExtra("type", 0);
        contentView.setText(doctorName + getString(R.string.ngr_video_cloud_video_call));

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wakeLock.acquire();
            wakeLock.release();
        }
        if (type == 0) {
            // The old player is stopped before a new ringtone starts, so two never play together,
            // and the timeout restarts at the full 90 seconds.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = SystemUtils.playRingtone(AppBootstrap.getInstance().getContext());
            timeoutHandler.removeMessages(0);
            timeoutHandler.sendEmptyMessageDelayed(0, 90 * 1000);
        }

    }

    /**
     * The endpoint carries only userId. The screen finishes right after handing it to the call
     * client.
     */
    private void callEndpoint() {
        EndPoint endPoint = new EndPoint();
        endPoint.userId = userId;
        VideoCallManager.getInstance().callClient.call(endPoint);
        finish();
    }

    public void login(String name, String psw) {
        LoginManager.getInstance().login(name, psw, new LoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                // An empty userId leaves the screen open after a successful login.
                if (!StringUtils.isEmpty(userId))
                    callEndpoint();
            }


            @Override
            public void onError(int errorNo, String message) {
                // A failed login opens the login screen and closes this one.
                logoutAndFinish();
            }
        });

    }


    private void logoutAndFinish() {
        LoginManager.getInstance().openLogin();
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        VideoCallManager.getInstance().removeListener(callListener);
        // Drops any pending timeout so the handler does not run stopAlarm after destroy.
        timeoutHandler.removeMessages(0);
        releaseWakeLock();
    }

    private void releaseWakeLock() {
        // The isHeld check makes repeated calls harmless once the lock has been released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. A
     * message with what 0 stops the ringing and releases the wake lock, but leaves the screen
     * open.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                stopAlarm();
            }
        }
    };
}
