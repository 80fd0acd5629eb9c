/*
 * Runs the launch screen. It counts launches per app version, requests storage and phone-state
 * permissions, and checks that external storage is writable by recreating a directory. It then
 * chooses between the guide screen, an event page, automatic login and the login page. Control
 * moves through callbacks: the permission callbacks, or a return from system settings, lead to
 * initDirsAndContinue, which calls checkLoginState, and that method queues integer-coded messages
 * on messageHandler or calls login. The fields userName, password, isEventReady and needLogin are
 * set in checkLoginState and read by the later callbacks.
 */
package com.syteza.ngaridoctor.welcome;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.AppPrefs;
import com.android.sys.utils.SystemUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 欢迎及引导界面
 */
public class WelcomeGuideActivity extends SysFragmentActivity {
    /**
     * Account used for login: the saved mobile number, replaced by the link's ID query parameter
     * when the launch URI has one.
     */
    String userName;
    /**
     * Password paired with userName; a link's Password parameter replaces the saved one in the
     * same way.
     */
    String password;
    /**
     * Set by checkLoginState from hasEventPicture; when true, navigation goes through the event
     * fragment instead of jumping straight on.
     */
    boolean isEventReady;
    /**
     * True when the flow must end on the login page, either because no credentials are stored or
     * because login failed while the event page was shown; read by onGuideOrLoginFinished.
     */
    boolean needLogin;
    /**
     * Set when the user is sent to the app's system settings page; onResume and onActivityResult
     * use it to check permissions again on return.
     */
    boolean permissionSettingPending;

    /**
     * Codes 1000 to 1003 pick the next screen and -2000 shows a still-logging toast. Every delayed
     * message runs on the thread that created this handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    openGuideActivity();
                    break;

                case 1000:
                    openRouteOrHome();
                    break;

                case 1002:
                    logout();
                    break;

                case 1003:
                    // Stops a fragment being added after the activity is going away;
                    // commitAllowingStateLoss lets the commit go through even if state has already
                    // been saved.
                    if (!isDestroyed() && !isFinishing())
                        mFragmentManager.beginTransaction().add(R.id.llroot, new EventFragment()).commitAllowingStateLoss();

                    break;

                case -2000:
                    // Fires 4 seconds after login starts; the check keeps the toast from showing
                    // once navigation has already finished the activity.
                    if (!isFinishing())
                        ToastHelper.showToast(WelcomeGuideActivity.this, R.string.currently_logging, Toast.LENGTH_SHORT);
                    break;

            }
        }

        ;
    };

    /**
     * All three are requested in one request, but the callbacks judge success by
     * PermissionUtils.storagePermissions, not by this whole array.
     */
    final String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_welcome, -1, -1);
        LoginManager.loginEventEnabled = false;
        View view = findViewById(R.id.llroot);
        // Each matching app key swaps the layout background; the checks run in sequence, and a key
        // that matches none keeps the layout's own background.
        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_SHCHILD) {//儿保特按才替换掉背景图片
            view.setBackgroundResource(R.drawable.icon_shetty_start);
        }

        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR) {
            view.setBackgroundResource(R.drawable.icon_ngaridoctor_welcome);
        }
        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_WUHAN) {
            view.setBackgroundResource(R.drawable.icon_welcom_wuhan);
        }

        // When the push SDK returns a non-null result for this start, the activity closes at once
        // and none of the launch flow below runs.
        if (XGPushManager.onActivityStarted(this) != null) {
            finish();
            return;
        }
        // 如果Home不是本Activity，则返回到其他应用
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setNeedRecordStatus(true);
        // 启动次数（同一版本内），供评分提醒 MarkPrompter 使用
        String version = SystemUtils.getAppVersionName();
        // Launch counter scoped to the app version: if the stored version equals the current one,
        // a stored count of 3 becomes 4; after an upgrade the versions differ and the count
        // restarts at 1. Both keys are written back on every launch.
        int launches = version.equals(PreferenceHelper.getStringValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_VERSION, ""))
                ? PreferenceHelper.getIntValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_COUNT, 0) + 1 : 1;
        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_VERSION, version);
        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_COUNT, launches);
        // Both branches call requestPermissions, so the permission flow starts on every launch.
        if (AndPermission.hasPermission(this, PermissionUtils.storagePermissions)) {
            // 如果有读写手机存储的权限
            requestPermissions();
        } else {
            // 如果没有读写手机存储的权限，则申请
            requestPermissions();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued navigation message and the delayed finish runnable, so nothing runs
        // against a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 检查登录状态并执行登录
     */
    private void checkLoginState() {
        String versionName = com.android.sys.utils.SystemUtils.getAppVersionName();

        // When the saved version differs from the running one, all AppPrefs data is wiped and the
        // current version is stored; a null saved version skips the wipe.
        if (AppPrefs.getInstance().getSavedVersion() != null
                && !AppPrefs.getInstance().getSavedVersion().equals(versionName)) {
            AppPrefs.getInstance().clearAll();
            AppPrefs.getInstance().saveVersion();
        }
        boolean recordActivity = AppPrefs.getInstance().isActivityRecorded(this);
        // The guide screen opens only in debug mode and only while this activity is not yet
        // recorded; every other case takes the login path.
        if (Config.debugMode && !recordActivity) {
            LogUtils.d("Go to guide");
            messageHandler.sendEmptyMessageDelayed(1001, 2000);
        } else {
            LogUtils.d("Go to login");
            isEventReady = hasEventPicture();
            userName = LoginManager.getInstance().getMobile();
            password = LoginManager.getInstance().getPassword();
            LoginManager.getInstance().getAccessToken();
            // Missing ID or Password parameters fall back to the saved values, so a link that
            // carries only an ID pairs that ID with the saved password.
            if (getIntent().getData() != null) {
                String linkId = getIntent().getData().getQueryParameter("ID");
                String linkPassword = getIntent().getData().getQueryParameter("Password");
                userName = linkId == null ? userName : linkId;
                password = linkPassword == null ? password : linkPassword;
            }
            if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
                // Credentials matching the saved account log in without asking; any difference,
                // such as one brought in by a link, asks the user first.
                if (userName.equals(LoginManager.getInstance().getMobile()) && password.equals(LoginManager.getInstance().getPassword()))
                    login(userName, password);
                else
                    confirmLinkLogin();
            } else {
                // With no usable credentials, the event fragment shows after 1.3 seconds if one is
                // ready, otherwise the login page opens after 2 seconds; needLogin makes the event
                // page end on login too.
                if (isEventReady) {
                    messageHandler.sendEmptyMessageDelayed(1003, 1300);
                } else {
                    messageHandler.sendEmptyMessageDelayed(1002, 2000);
                }
                needLogin = true;
            }
        }
    }

    /**
     * 欢迎界面关闭后：需要登录则打开登录页，否则进入路由或首页
     */
    public void onGuideOrLoginFinished() {
        // Called when the guide or event page ends; needLogin sends the user to login, otherwise
        // to the deep-link target or home.
        if (needLogin) {
            logout();
        } else {
            openRouteOrHome();
        }
    }

    /**
     * 检测ARoute
     */
    public void openRouteOrHome() {
        Uri data = getIntent().getData();
        // With a launch URI, navigation goes through ARouter and this activity finishes only in
        // onArrival, once the target is reached; without a URI, home opens and this activity
        // finishes at once.
        if (data != null) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build(data).navigation(getActivity(), new com.alibaba.android.arouter.facade.callback.NavCallback() {

                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });

        } else {
            HomeActivity.start(this);
            finish();
        }
    }

    private void openGuideActivity() {
        GuideActivity.start(this);
        finish();
    }

    /**
     * 打开登录页并关闭当前页
     */
    private void logout() {
        // Only opens the login page through LoginManager and closes this activity.
        LoginManager.getInstance().openLogin();
        finish();
    }

    /**
     * 链接带来的账号不同于保存的账号：用户选择后才用它登录，否则打开登录页
     */
    private void confirmLinkLogin() {
        // The dialog cannot be dismissed with back or an outside tap, so the flow always goes on
        // through one of its two buttons.
        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(this)
                .setCancelable(false)
                .setMessage("是否使用账号" + userName + "登录？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login(userName, password);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .show();
    }

    /**
     * 使用账号密码登录
     */
    public void login(final String mobile, final String pwd) {
        // Queued before the request, so the still-logging toast shows if login takes over 4
        // seconds. It is not removed on success or error; the isFinishing check in the handler
        // suppresses it once navigation has closed the activity.
        messageHandler.sendEmptyMessageDelayed(-2000, 4000);
        LoginManager.getInstance().login(mobile, pwd, new LoginManager.LoginResultCallback() {

            @Override
            public void onSuccess(UserInfoResponse response) {
                // On success the event fragment shows at once when one is ready; otherwise the
                // deep-link target or home opens after 1 second.
                if (isEventReady)
                    messageHandler.sendEmptyMessageDelayed(1003, 0);
                else
                    messageHandler.sendEmptyMessageDelayed(1000, 1000);
            }

            @Override
            public void onError(int code, String message) {
                // On failure with an event ready, the event page still shows and needLogin sends
                // the user to login afterwards; with no event, the login page opens at once. A
                // toast then explains codes -1 to -4, and other codes show nothing.
                if (isEventReady) {
                    needLogin = true;
                    messageHandler.sendEmptyMessageDelayed(1003, 0);
                } else {
                    logout();
                }
                switch (code) {
                    case -4:
                        ToastHelper.show("网络异常，请查看网络设置", Config.shortTimeout);
                        break;
                    case -3:
                        //账户invalid
                        ToastHelper.showResource(R.string.log_off, Config.mediumTimeout);
                        break;
                    case -2:
                        //密码format错误
                        ToastHelper.showResource(R.string.pwd_format_error, Config.shortTimeout);
                        break;
                    case -1:
                        //手机号不存在
                        ToastHelper.showResource(R.string.phonenumber_not_exist, Config.shortTimeout);
                        break;
                }
            }
        });
    }


    /**
     * 取消待执行的动作，比如跳转等
     */
    public void cancelPendingMessages() {
        // Clears all queued messages, including delayed navigation and the still-logging toast.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 判断是否有event图片
     */
    public boolean hasEventPicture() {
        // An event counts only while the current time in seconds lies within start and end
        // inclusive and its cached image file exists. Example: with start 100 and end 200, a time
        // of 150 goes on to check the file and 250 returns false. With nothing stored both bounds
        // are 0, so any time above zero returns false.
        try {
            String pic = PreferenceHelper.getStringValue(AppConstants.EVENT_PREFS, AppConstants.EVENT_PIC, "");
            String title = PreferenceHelper.getStringValue(AppConstants.EVENT_PREFS, AppConstants.EVENT_TITLE, "");
            String subTitle = PreferenceHelper.getStringValue(AppConstants.EVENT_PREFS, AppConstants.EVENT_SUBTITLE, "");
            long start = PreferenceHelper.getLongValue(AppConstants.EVENT_PREFS, AppConstants.EVENT_START, 0L);
            long end = PreferenceHelper.getLongValue(AppConstants.EVENT_PREFS, AppConstants.EVENT_END, 0L);
            long now = DateUtils.getCurrentTimeSeconds();
            if (now < start || now > end) {
                return false;
            } else {
                // The image is looked up as event_pic_ plus the stored picture name, inside the
                // event folder under getCacheDir2.
                String filePath = AppBootstrap.getInstance().getCacheDir2() + "/event/event_pic_" + pic;
                return new File(filePath).exists();
            }
        } catch (Exception e) {
            // A failure while reading the preferences or the cache path counts as having no event.
            LogUtils.e("Error occured when check data.");
            return false;
        }
    }


    /**
     * Asks for requiredPermissions under request code 100; both callbacks check the storage
     * permissions again themselves, so the flow goes on according to the real grant state rather
     * than the callback that fired.
     */
    private void requestPermissions() {
        AndPermission.with(this)
                .requestCode(100)
                .permission(requiredPermissions)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // The rationale is skipped when everything is already granted; otherwise a
                        // dialog that cannot be cancelled explains the need, and resume shows the
                        // system request again.
                        if (AndPermission.hasPermission(WelcomeGuideActivity.this.getActivity(), requiredPermissions)) {
                            // 已赋权，执行请求
                            rationale.cancel();
                            return;
                        }
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(WelcomeGuideActivity.this)
                                .setTitle("申请权限")
                                .setCancelable(false)
                                .setMessage("app运行需要系统权限，拒绝后将无法正常使用")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // 执行请求
                                        rationale.resume();
                                    }
                                }).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> list) {// 有权限了
                        // Granted storage leads on to initDirsAndContinue. If storage is still
                        // missing, a permanent denial opens the settings dialog and any other
                        // outcome repeats the request, so the loop ends only with a grant or a
                        // permanent denial.
                        if (AndPermission.hasPermission(WelcomeGuideActivity.this, PermissionUtils.storagePermissions)) {

                            initDirsAndContinue();

                        } else {// 没有申请完所有权限，显示弹框说明

                            if (AndPermission.hasAlwaysDeniedPermission(WelcomeGuideActivity.this,
                                    Arrays.asList(PermissionUtils.storagePermissions))) {

                                checkPermissionsAndProceed();
                            } else {
                                requestPermissions();
                            }
                        }

                        com.orhanobut.logger.Logger.d("onSucceed" + list.toString());
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> list) {
                        if (AndPermission.hasPermission(WelcomeGuideActivity.this, PermissionUtils.storagePermissions)) {

                            initDirsAndContinue();
                            return;

                        }
                        // 没有申请完所有权限，显示弹框说明
                        if (AndPermission.hasAlwaysDeniedPermission(WelcomeGuideActivity.this, list)) {
                            checkPermissionsAndProceed();
                        } else {
                            requestPermissions();
                        }
                        com.orhanobut.logger.Logger.d("onFailed" + list.toString());
                    }
                })
                .start();
    }


    /**
     * 检查权限，仍没有权限时提示用户去设置
     */
    private void checkPermissionsAndProceed() {
        // Shows the settings dialog only while storage access is still missing; going on
        // afterwards is left to onResume or onActivityResult.
        if (!AndPermission.hasPermission(this, PermissionUtils.storagePermissions)) {//如果还是没有权限，显示对话框提示用户设置权限

            showPermissionDeniedDialog();

        }
    }

    /**
     * 显示访问权限被拒绝，对用户进行设置引导的对话框
     */
    private void showPermissionDeniedDialog() {
        // The dialog cannot be cancelled: the user either goes to settings, under request code
        // 400, or closes this screen.
        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(getActivity())
                .setCancelable(false)
                .setTitle(com.hyphenate.easeui.R.string.permission_title_permission_failed)
                .setMessage(com.hyphenate.easeui.R.string.permission_message_permission_failed)
                .setPositiveButton(com.hyphenate.easeui.R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = getActivity();

                        // Opens the system details page for this package; the pending flag marks
                        // that the return must check permissions again.
                        getActivity().startActivityForResult(new Intent(Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package",
                                context.getPackageName(), null)), 400);
                        permissionSettingPending = true;

                    }
                })
                .setNegativeButton(com.hyphenate.easeui.R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();//直接退出
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从权限设置页返回时重新检查权限
        if (permissionSettingPending) {
            if (AndPermission.hasPermission(getActivity(), PermissionUtils.storagePermissions)) {
                initDirsAndContinue();
            } else {

                // Posted on messageHandler, so onDestroy or cancelPendingMessages also removes
                // this delayed finish.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                ToastHelper.showShort("系统权限未获取，应用即将退出");
            }
            permissionSettingPending = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing() || isDestroyed())
            return;
        // Android delivers onActivityResult before onResume, so clearing the flag here keeps
        // onResume from calling initDirsAndContinue a second time for the same return.
        if (requestCode == 400) {//如果是从权限设置界面返回
            if (AndPermission.hasPermission(getActivity(), PermissionUtils.storagePermissions)) {
                permissionSettingPending = false;
                initDirsAndContinue();//如果有权限了，当然要执行啦
            } else
                finish();//用户还是拒绝了，此时应用只能退出
        }

    }


    /**
     * 初始化文件存储目录
     */
    private void initDirsAndContinue() {
        // Writability check: the directory at the root of external storage is deleted if present
        // and then created again; if creation fails, the permission dialog shows and the login
        // flow does not start.
        File file = new File(Environment.getExternalStorageDirectory(),
                "NgaricoreTest/");
        if (file.exists()) {
            deleteRecursively(file);
        }
        // mkdir creates only this last directory, so it also fails when the storage root is
        // missing or not writable.
        if (!file.mkdir()) {
            showPermissionDeniedDialog();
            return;
        }

        // Runs only after storage has proved writable, and before checkLoginState picks the next
        // screen.
        AppBootstrap.getInstance().initX5Environment();

        com.orhanobut.logger.Logger.d("continueGo");
        checkLoginState();


    }

    /**
     * 递归删除文件
     */
    private void deleteRecursively(File fileOrDirectory) {
        // Works depth first, deleting children before their directory because File.delete removes
        // only empty directories. When listFiles returns null, only the directory's own delete is
        // tried, and every delete result is ignored.
        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

}
