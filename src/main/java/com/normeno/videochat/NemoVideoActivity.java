/*
 * Runs the in-call video screen. The static start overloads store a ready callback, and optionally
 * a call-action listener, in static fields, then launch the activity with no transition animation.
 * onCreate asks for camera permissions, records the task id for bringToFront, builds the
 * VideoFragment, wires the invite popup, installs the SDK listener and registers an error listener
 * with VideoCallManager. SDK call-state and video-source events hop to the main thread before they
 * touch the fragment, and a DISCONNECTED state stops video and finishes the activity. onStart
 * shows the fragment and fires the ready callback, while onStop and onDestroy clear the shared
 * static state.
 */
package com.normeno.videochat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.RosterWrapper;
import com.valvirex.sdk.otf.VideoInfo;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.NemoSessionInfo;
import com.normeno.nemo.VideoFragment;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

@Route(path = "/videochat/main")
public class NemoVideoActivity extends Activity {


    /**
     * Created once in onCreate and reused. It is added to content_frame the first time, and only
     * shown on later onStart or CONNECTING passes.
     */
    private VideoFragment videoFragment;

    /**
     * Called from onStart while the static field is non-null. The error and roster paths null the
     * field before hanging up so that no later onReady fires.
     */
    public interface ActivityCallback {
        void onReady();
    }

    /**
     * Static so that start() can hand it to the instance it is about to launch. onStop clears it,
     * so onReady fires at most once between a start() call and the next onStop.
     */
    private static ActivityCallback activityCallback;
    /**
     * Set by the start overloads that take a listener, or replaced in initMeeting when a clinic id
     * extra is present. onDestroy clears it.
     */
    private static VideoFragment.CallActionListener fragmentCallback;

    /**
     * -1 means no live instance. onCreate sets it and onDestroy resets it.
     */
    public static int taskId = -1;

    /**
     * Does nothing while no instance has recorded its task. Otherwise it uses the application
     * context, because a static method has no activity to ask.
     */
    public static void bringToFront() {
        if (taskId == -1) {
            return;
        }
        ActivityManager mActivityManager = (ActivityManager) AppBootstrap.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.moveTaskToFront(taskId, 0);
    }

    /**
     * The context must be an Activity, because it is cast after startActivity to cancel the launch
     * animation. A plain Context throws ClassCastException once the intent has already been sent.
     */
    public static void start(Context context, int flag, ActivityCallback callback) {
        activityCallback = callback;
        Intent intent = new Intent(context, NemoVideoActivity.class);
        intent.setFlags(flag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);

    }

    public static void start(Context context, int flag, ActivityCallback callback, VideoFragment.CallActionListener fragmentCallback) {
        activityCallback = callback;
        NemoVideoActivity.fragmentCallback = fragmentCallback;
        Intent intent = new Intent(context, NemoVideoActivity.class);
        intent.setFlags(flag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Unlike the listener-taking overloads, this one leaves the static fragmentCallback as it was.
     */
    public static void start(Context context, ActivityCallback callback) {
        activityCallback = callback;
        context.startActivity(new Intent(context, NemoVideoActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);

    }

    public static void start(Context context, ActivityCallback callback, VideoFragment.CallActionListener fragmentCallback) {
        activityCallback = callback;
        NemoVideoActivity.fragmentCallback = fragmentCallback;
        context.startActivity(new Intent(context, NemoVideoActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * The order matters here. videoFragment must exist before initMeeting and setupSdkListener,
     * because both dereference it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_video_activity_video);
        requestPermissions();
        taskId = this.getTaskId();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoFragment = new VideoFragment();
        initMeeting();
        setupSdkListener();
        // The listener is removed again in onDestroy.
        VideoCallManager.getInstance().addListener(eventListener, 11840);
    }


    /**
     * The fragment transaction is queued before onReady runs, so the callback sees a screen that
     * already holds the video fragment.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showVideoFragment();
        if (activityCallback != null) {
            activityCallback.onReady();
        }
    }

    /**
     * In this file the activity closes only through finish(), called from the error listener or
     * from a DISCONNECTED state.
     */
    @Override
    public void onBackPressed() {
        //视频通话中不能退出
    }

    /**
     * Clearing the SDK listener stops callbacks from reaching a destroyed fragment. Resetting
     * taskId turns bringToFront into a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentCallback = null;
        taskId = -1;
        VideoCallManager.getInstance().removeListener(eventListener);
        NemoSDK.getInstance().setNemoSDKListener(null);
    }

    /**
     * Cancels the exit animation, matching the zero-animation launch in start().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The shown start overloads never put meetClinicId, so the default of -1 skips popup creation.
     * For example, an extra of 42 builds InviteDoctorPopup(this, 42) and replaces any listener
     * passed through start().
     */
    private void initMeeting() {
        int clinicId = getIntent().getIntExtra("meetClinicId", -1);
        if (clinicId != -1)
            fragmentCallback = new InviteDoctorPopup(this, clinicId);

        // Expects getPopup() to return an InviteDoctorPopup. A listener whose popup is another
        // type fails this cast.
        if (fragmentCallback != null) {
            videoFragment.setCallListener(fragmentCallback);
            ((InviteDoctorPopup) fragmentCallback.getPopup()).setClickListener(new InviteDoctorPopup.OnPopupClickListener() {
                @Override
                public void onClick(View v) {
                    videoFragment.resetInviteDoc();
                }
            });
            // Copies the popup's clinic id into the static ConnectionInfo.sequence.
            ConnectionInfo.sequence = ((InviteDoctorPopup) fragmentCallback.getPopup()).getClinicId();
        }
    }

    /**
     * Filled only by the first roster change and never reassigned afterwards, so every later size
     * check compares that first count.
     */
    private Integer participantNum = null;

    /**
     * Tests the flag bits in a fixed order and runs only the first branch that matches. For
     * example, 0x840 carries both 0x40 and 0x800 but only reaches finish(). The 0x800 and 0x2000
     * branches hang up without finishing here. Every event returns true, including ones that match
     * no branch.
     */
    private CallListener2 eventListener = new CallListener2() {

        @Override
        public boolean onError(int eventType, String detail) {
            if ((eventType & 0x40) != 0) {
                activityCallback = null;
                finish();
            } else if ((eventType & 0x800) != 0) {
                activityCallback = null;
                NemoSDK.getInstance().hangup();
            } else if ((eventType & 0x600) != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if ((eventType & 0x2000) != 0) {
                activityCallback = null;
                NemoSDK.getInstance().hangup();
            }
            return true;
        }
    };

    /**
     * isAdded picks show over add so that a repeated onStart never adds the fragment twice.
     * commitAllowingStateLoss commits even after the state has been saved, where commit() would
     * throw.
     */
    private void showVideoFragment() {
        hideKeyboard();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        FragmentManager fragmentManager = getFragmentManager();
        if (videoFragment.isAdded()) {
            fragmentManager.beginTransaction().show(videoFragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().add(R.id.content_frame, videoFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Fetched in onCreate, and fetched again lazily in onKeyDown if it is null.
     */
    AudioManager audioManager;

    /**
     * The window token comes from whatever view has focus, so the call is skipped when nothing is
     * focused.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
        }
    }

    /**
     * Asks only when the camera permissions are missing. A denial just shows a toast, and the
     * activity carries on.
     */
    private void requestPermissions() {
        //视频通话权限申请
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, PermissionUtils.cameraPermissions)) {
            PermissionUtils.forPermissions(PermissionUtils.cameraPermissions).setActivity(this).setCallback(new PermissionUtils.PermissionCallback() {

                @Override
                public void call(Boolean hasPermissions) {
                    if (!hasPermissions) {
                        ToastHelper.showShort("拍照或录音权限未获取，拍照或录音功能无法使用");
                    }
                }
            }).request();
        }
    }

    /**
     * Replaces any listener on the SDK singleton, and onDestroy sets it back to null. Most
     * callbacks are left empty. Content-state and new-content events are forwarded straight to the
     * fragment on the calling thread, without the main-thread hop.
     */
    public void setupSdkListener() {

        NemoSDK.getInstance().setNemoSDKListener(new NemoSDKListener() {
            @Override
            public void onConfMgmtStateChanged(int callIndex, String operation, boolean isBasicMode) {

            }

            @Override
            public void onVideoStatusChange(int videoStatus) {

            }

            @Override
            public void onCallStateChange(final CallState callState, String reason) {
                LogUtils.i("onCallStateChange: " + callState.name());

                // The state is re-emitted through an Rx chain, so the fragment work runs on the
                // scheduler given to observeOn() rather than on the SDK callback thread.
                Observable.just(callState)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleState((CallState) o);
                            }

                            public void handleState(CallState state) {
                                // Any other state value is ignored.
                                switch (state) {
                                    case DISCONNECTED:
                                        // Clears the shared video list and passes a null message
                                        // to the dispatcher before the fragment stops its video.
                                        NemoSessionInfo.videoInfos = null;
                                        if (VideoCallManager.getInstance().getEventDispatcher() != null) {
                                            VideoCallManager.getInstance().getEventDispatcher().onMessage(null);
                                        }
                                        if (videoFragment != null && videoFragment.isAdded()) {
                                            videoFragment.stopVideo();
                                        }
                                        // The isDestroyed guard keeps the hide transaction and
                                        // finish() from running on an activity that has already
                                        // been torn down.
                                        if (!isDestroyed()) {
                                            getFragmentManager().beginTransaction().hide(videoFragment).commitAllowingStateLoss();
                                            finish();
                                        }
                                        break;
                                    case CONNECTED:
                                        if (VideoCallManager.getInstance().getEventDispatcher() != null) {
                                            VideoCallManager.getInstance().getEventDispatcher().onConnected();
                                        }
                                        break;
                                    // Repeats the steps of showVideoFragment, so a connecting call
                                    // brings the fragment up even if onStart has not shown it.
                                    case CONNECTING:
                                        hideKeyboard();
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                                        FragmentManager fragmentManager = getFragmentManager();
                                        if (videoFragment.isAdded()) {
                                            fragmentManager.beginTransaction().show(videoFragment).commitAllowingStateLoss();
                                        } else {
                                            fragmentManager.beginTransaction().add(R.id.content_frame, videoFragment).commitAllowingStateLoss();
                                        }
                                        break;
                                }
                            }
                        });
            }

            @Override
            public void onCallFailed(int errorCode) {

            }

            @Override
            public void onRecordStatusNotification(int callIndex, boolean isStart, String displayName) {

            }

            @Override
            public void onContentStateChanged(NemoSDKListener.ContentState contentState) {
                videoFragment.onContentStateChanged(contentState);
            }

            @Override
            public void onNewContentReceive(Bitmap bitmap) {
                videoFragment.onNewContentReceive(bitmap);
            }

            @Override
            public void onDualStreamStateChange(int callIndex, NemoDualState state, int reason, String message) {

            }

            @Override
            public void onIMNotification(int callIndex, String type, String values) {

            }

            @Override
            public void onVideoDataSourceChange(final List<VideoInfo> videoInfos) {
                // Moves the new video sources to the main thread before the fragment rebuilds its
                // views.
                Observable.just(videoInfos)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleVideoSources((List<VideoInfo>) o);
                            }

                            public void handleVideoSources(List<VideoInfo> videoSources) {
                                videoFragment.onVideoDataSourceChange(videoSources);
                            }
                        });
            }

            // Only the participant count from the first roster is used. For example, a first
            // roster of 6 in a TALK call shows the toast and hangs up, while a first roster of 3
            // keeps participantNum at 3, so a later roster of 7 does not trip the check.
            @Override
            public void onRosterChange(RosterWrapper rosterWrapper) {
                if (participantNum == null) {
                    participantNum = rosterWrapper.getParticipantsNum();
                }
                // The test is >=, so with maxParticipants at 5, a count of 5 is already rejected.
                if (participantNum >= maxParticipants && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
                    showToast("视频人数过多，请稍后再试");
                    activityCallback = null;
                    NemoSDK.getInstance().hangup();
                }
            }

            @Override
            public void onKickOut(int code, int reason) {

            }

            @Override
            public void onCallReceive(String name, String number, int callIndex) {

            }

            @Override
            public void onNetworkIndicatorLevel(int level) {
            }
        });
    }

    /**
     * Public and static, so other code can change the limit before a roster arrives.
     */
    public static int maxParticipants = 5;

    /**
     * Volume keys adjust STREAM_MUSIC with the on-screen slider and a feedback sound. Returning
     * true consumes the key, so the system's default stream choice does not apply. Every other key
     * goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted to the UI thread because it is called from an SDK callback that this code does not
     * move to the main thread.
     */
    public void showToast(final String s) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showLong(s);
            }
        });
    }

    /**
     * Clearing the callback here means a later onStart, without a new start() call, does not fire
     * onReady again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityCallback = null;
    }
}
