/*
 * Builds the settings screen and ties each row to its action: notification settings, app update
 * download, the privacy and service agreement pages, password and mobile changes, cache cleanup
 * with a size readout, a support phone call, hidden log capture and logout. onCreate reads the
 * logged-in doctor's id and binds the views. It registers the row ids through setClickableItems,
 * and those ids match the cases that onClick switches on. It then posts a task on the Handler that
 * measures the cache. Cleanup deletes the same two directories that the size readout measures, and
 * it also clears the WebView cache. The topbar's look comes from getInstanceParam, and its back
 * button reaches handle, which finishes the screen.
 */
package com.syteza.ngaridoctor.me;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.UpdateDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.FileUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.LogcatUtil;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.update.UpdateChecker;
import com.syteza.ngaridoctor.update.UpdateDownloader;
import com.syteza.ngaridoctor.user.ModifyMobileActivity;
import com.syteza.ngaridoctor.user.ModifyPwdActivity;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.ChatAccountManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

/**
 * 设置界面
 */
public class SettingsActivity extends SysFragmentActivity {

    /**
     * Uptime stamps of the last five taps on the version text, oldest first; onClick shifts each
     * new tap in to detect five taps within three seconds.
     */
    private long[] clickTimes = new long[5];
    private int doctorId;
    private LinearLayout versionLayout;

    public SettingsActivity() {
    }

    /**
     * 打开设置界面
     *
     * @param context 上下文
     */
    public static void startSettings(Context context) {
        // No extras are attached; the screen reads everything it needs from AppSession,
        // UpdateChecker and preferences.
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /*
     * 接口请求失败回调
     */
    private ResponseHandler.FailureListener processFailListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int actionId, String msg) {
        }
    };
    /*
     * 接口请求成功后回调
     */
    private ResponseHandler.SuccessListener processSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> resInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (resInfo.result.indexOf("\"code\":200") != -1) {
                    boolean interrupt = AppSession.doctor.getBusyFlag() == 0;
                    interrupt = !interrupt;
                    AppSession.doctor.setBusyFlag(interrupt ? 0 : 1);
                    if (interrupt) {
                        ToastHelper.show(getActivity().getText(R.string.interrupt_hint), Config.shortTimeout);
                    }
                    AppSession.doctor.setBusyFlag(interrupt ? 0 : 1);

                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the topbar fragment container id go to the base class; the bar's content
        // is supplied later through getInstanceParam.
        super.onCreate(savedInstanceState, R.layout.activity_settings, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        // Dereferences the whole login chain, so a logged-in session with a doctor must exist
        // before this screen is opened.
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();

        findViewById(R.id.ll_notify_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the system reports notifications blocked for this app, a dialog offers a
                // way into system settings instead of opening the push settings screen.
                if (!isNotificationEnabled(SettingsActivity.this)) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(SettingsActivity.this);
                    builder.setMessage("为了接收消息通知，您需要在【设置】-【浙里医生】-【通知】中开启通知权限。");
                    builder.setTitle("开启消息推送");
                    builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String mtype = android.os.Build.MODEL;
                            String mversion = android.os.Build.VERSION.RELEASE;
                            // A device whose lowercased brand equals this string gets the vendor's
                            // own permission screen; every other device goes to the standard app
                            // details page.
                            if(android.text.TextUtils.equals(android.os.Build.BRAND.toLowerCase(), "meizu")){
                                openMeizuSettings();
                            }else{
                                openAppDetailsSettings();
                            }
                            dialog.dismiss();

                        }
                    }).create().show();
                } else {
                    // Notifications are allowed, so the in-app push settings screen opens
                    // directly.
                    MessagePushSettingActivity.start(SettingsActivity.this);
                }
            }
        });
        versionLayout = (LinearLayout) findViewById(R.id.ll_version);

        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText("v" + SystemUtils.getAppVersionName());
        // When UpdateChecker knows a latest version and compareVersions returns -1 against the
        // installed version name, the row shows the latest version and a tap starts the download;
        // in every other case a tap only shows an up-to-date toast.
        if (UpdateChecker.latestVersion != null
                && UpdateChecker.compareVersions(UpdateChecker.latestVersion, SystemUtils.getAppVersionName()) == -1) {
            versionText.setText(UpdateChecker.latestVersion + "");
            updateDialog = new UpdateDialog(this);
            updateDialog.setVersion(UpdateChecker.latestVersion);
            versionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved file name ends with the version, so each version gets its own
                    // file. For example, latest version 5.0 is saved as
                    // <cacheDir2>/selrozo_doctor.apk5.0.
                    new UpdateDownloader(UpdateChecker.downloadUrl, "", AppBootstrap.getInstance().getCacheDir2() + "/selrozo_doctor.apk" + UpdateChecker.latestVersion, SettingsActivity.this, UpdateChecker.downloadMd5).startDownloadService();
                    // The dialog is told the download has begun right after the download service
                    // is started.
                    updateDialog.onDownloadStart();
                    ToastHelper.showResourceInContext(SettingsActivity.this, R.string.apk_download_hint, 1);
                }
            });
        } else {
            versionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastHelper.show("当前已经是最新版本了", Toast.LENGTH_SHORT);
                }
            });
        }

        // 缓存
        cacheSizeView = (TextView) findViewById(R.id.cache);
        versionView = (TextView) findViewById(R.id.version);

        //显示或隐藏隐私协议前的小圆点
        if (PreferenceHelper.getBooleanValue("SettingsActivity", "yinsitag", true)) {
            findViewById(R.id.img_yinsi).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_yinsi).setVisibility(View.GONE);
        }
        findViewById(R.id.ll_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.putValue("SettingsActivity", "yinsitag", false);
                SettingsActivity.this.findViewById(R.id.img_yinsi).setVisibility(View.GONE);
                // Opens the privacy agreement in the in-app web view with its page title.
                WebViewActivity.start(SettingsActivity.this, "http://web.example/ehealth-web/privacy-doctor.html", "浙里健康平台隐私协议");
            }
        });


        protocolLayout = (RelativeLayout) findViewById(R.id.rl_protocal);
        // The footer shows "version " plus the name, while the version row above shows "v" plus
        // the name.
        versionView.setText("version " + SystemUtils.getAppVersionName());

        ((Button) findViewById(R.id.exit_account)).setBackgroundDrawable(ShapeUtils.createSelectorDrawable(-1551533, -5132883, 10.0F));

        // An id listed here does something only if onClick has a case for it; R.id.version drives
        // the hidden log switch.
        setClickableItems(new int[]{R.id.layout_resetpwd, R.id.layout_cleancache, R.id.layout_contact, R.id.exit_account, R.id.rl_protocal,
                R.id.layout_modify_mobile,R.id.version, R.id.layout_function});

        // A zero delay still defers the cache scan until onCreate has returned, on the main
        // thread, after cacheSizeView is bound.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCacheSize();
            }
        }, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View v, Object param) {
        if (v != null) {
            switch (v.getId()) {
                // The topbar's left arrow closes this screen.
                case com.hyphenate.easeui.R.id.left:
                    super.finish();
                    break;
            }
        }
    }

    @Override
    public Object getInstanceParam(Object callbackObject) {
        // Only the TopbarFragment gets parameters (layout, back icon, title); any other callback
        // object gets null.
        if (callbackObject.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.settings).toString());
            return param;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_resetpwd:
                ModifyPwdActivity.start(this);
                break;
            case R.id.layout_cleancache:
                // The loading dialog stays up until the delayed runnable below dismisses it.
                LoadingDialog.show(this, R.string.cleanning);
                // 清除数据
                DbUtils db = DbUtils.create(Config.daoConfig);
                db.close();
                // 清除图片缓存
                ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext()).clearCache();

                // 出webview的缓存
                FileUtils.clearWebCache(this);

                // 清除缓存
                FileUtils.deleteDirectory(AppBootstrap.getInstance().getCacheDir2(), false);
                // The two directories deleted here are the same ones updateCacheSize adds up, so
                // the readout can be reset to 0M afterwards without measuring again.
                FileUtils.deleteDirectory(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/", false);

                // After a fixed one-second delay the label is set to 0M, the dialog is closed and
                // a toast is shown; the size is not measured again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeView.setText("0M");
                        LoadingDialog.dismiss();
                        ToastHelper.show(getText(R.string.clean_over), Config.shortTimeout);
                    }
                }, 1000);
                break;
            case R.id.layout_contact:
                // The dialog shows Config.servicePhone and cannot be dismissed by tapping outside;
                // the positive button dials that same number.
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(Config.servicePhone);
                builder.setCancelable(false).setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.callPhone(SettingsActivity.this, Config.servicePhone);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.exit_account:
                // Logout asks for confirmation first, and nothing is cleared until the positive
                // button is tapped.
                ConfirmDialog.AlertDialogBuilder logoutBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                logoutBuilder.setMessage(R.string.unlogin_current_account);
                logoutBuilder.setCancelable(false).setPositiveButton(com.hyphenate.easeui.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs in this order: drop notifications and the push account,
                        // notify LoginManager, clear AppSession, open the login screen, log out of
                        // chat, clear the logged-in flag, and finally close the tracked
                        // activities.
                        unregisterPush();
                        LoginManager.getInstance().onAppStart();

                        if (AppSession.getInstance() != null) {
                            // The session is cleared only if an instance exists, so a missing
                            // session does not stop the rest of the logout.
                            AppSession.getInstance().clear();
                        }
                        UserLoginActivity.start(SettingsActivity.this, null, false);
                        LoginManager.getInstance().openLogin();
                        dialog.dismiss();

                        ChatAccountManager.loginOut();

                        // Stores false under AppConstants.KEY_LOGGED_IN, so the preferences no
                        // longer record a logged-in user.
                        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_LOGGED_IN, false);

                        // Closes every activity that ActivityStack is tracking.
                        ActivityStack.finishAll();
                    }

                });
                logoutBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.rl_protocal:
                WebViewActivity.start(SettingsActivity.this, "http://web.example/ehealth-web/service-agreement-doctor.html",
                        getString(R.string.xieyititle));
                break;
            case R.id.layout_modify_mobile:
                ModifyMobileActivity.start(this);
                break;
            case R.id.layout_function://功能介绍
                startActivity(new Intent(this, FunctionListActivity.class));
                break;
            case R.id.version:
                // 3秒内连续点击5次开启日志
                System.arraycopy(clickTimes,1,clickTimes,0,clickTimes.length-1);
                // Shifting left drops the oldest stamp and appends now, so clickTimes[0] is the
                // stamp from four taps earlier. Example: taps at 1000, 1500, 2000, 2500 and 3000
                // ms give 3000 - 1000 = 2000, which is under 3000, so logging starts. Before five
                // taps the first slot still holds 0, so the test passes only if uptime itself is
                // under three seconds.
                clickTimes[clickTimes.length-1]= SystemClock.uptimeMillis();
                if(SystemClock.uptimeMillis()-clickTimes[0]<3000){
                    // Turns on info-level logging and starts the LogcatUtil service through the
                    // application context.
                    LogUtils.allowI=true;
                    startService(new Intent(AppBootstrap.getInstance().getContext(), LogcatUtil.class));
                    ToastHelper.show("log start!!!!", 3000);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 注销推送
     */
    private void unregisterPush() {
        // Cancels every notification this app has posted, then asks the push library to remove the
        // account binding with "*" as the account; its result is only logged.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();//清除通知
        XGPushManager.delAccount(AppBootstrap.getInstance().getContext(), "*", new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                LogUtils.d("SUCCESS to unregisterPush xinge");
            }

            @Override
            public void onFail(Object o, int i, String s) {
                LogUtils.e("FAIL to unregisterPush xinge");
            }
        });
    }

    /**
     * 更新系统缓存大小
     */
    private void updateCacheSize() {
        // Adds the WebView cache to the two directory trees; an exception stops further adding,
        // and the partial sum is still displayed.
        long cacheSize = 0;
        try {
            cacheSize = FileUtils.getWebViewCacheSize(this);
            cacheSize += FileUtils.calculateSize(new File(AppBootstrap.getInstance().getCacheDir2()));
            cacheSize += FileUtils.calculateSize(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The total in bytes is shown in the form FileUtils.formatSize produces.
        cacheSizeView.setText(FileUtils.formatSize(cacheSize));
    }

    public boolean isNotificationEnabled(Context context) {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    private void openMeizuSettings() {

        try {
            // Sends the vendor's app-permission action with this app's package name as the
            // "packageName" extra; if starting it throws, the standard app details intent is used
            // instead.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.syteza.ngaridoctor.zlys");
            startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
            startActivity(openAppDetailsSettings());
        }
    }

    /**
     * 跳转到应用详情界面
     *
     * @return 跳转所用的Intent
     */
    private Intent openAppDetailsSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above use the standard APPLICATION_DETAILS_SETTINGS action with a package:
        // URI; API 8 and below target the settings app's InstalledAppDetails activity with the
        // package name as an extra.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (sdkInt <= 8) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
        // The intent is started here and also returned to the caller.
        return intent;
    }

    private TextView cacheSizeView;
    private TextView versionView;

    private RelativeLayout protocolLayout;
    private TextView versionText;
    private UpdateDialog updateDialog;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it runs the first cache scan and the one-second cleanup delay.
     */
    private Handler handler = new Handler();
}
