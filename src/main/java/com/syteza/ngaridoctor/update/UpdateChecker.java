/*
 * Runs the startup version check and then the agreement prompt: checkUpdate asks the server for
 * the newest release once per process, and every path that does not end in an update download
 * falls through to showProtocolDialog. The server response decides whether to show an update
 * dialog, weighing the installed version, a stored strategy-plus-version string, a cached package
 * file and a minimum version. The dialog's confirm button hands the package URL, local path and
 * MD5 to UpdateDownloader and closes the activity. showProtocolDialog keeps one static dialog tied
 * to its owner activity and records acceptance on the server and in the session. Two comparators
 * rank dotted versions segment by segment as integers, and the installed-version one drives the
 * decision.
 */
package com.syteza.ngaridoctor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.UpdateDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.UpdateInfoResp;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.other.MarkPrompter;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.zlys.R;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import com.ytjojo.http.ApiClient;

import io.reactivex.annotations.NonNull;

import java.io.File;

/**
 * 判断是否有更新
 *
 */
public class UpdateChecker {

    /**
     * Values from the latest server response, assigned in handleResponse before any decision, so
     * they are filled even when no dialog appears; this class leaves them null until a response is
     * handled.
     */
    public static String latestVersion;
    public static String downloadUrl;
    public static String downloadMd5;
    /**
     * Static, so it lasts as long as the loaded class: only the first online checkUpdate call in a
     * process reaches the server, and it is cleared before the request is sent, so a failed
     * request is not retried by later calls.
     */
    private static boolean firstCheck = true;

    /**
     * Single shared agreement dialog; showProtocolDialog reuses it only when its owner is the same
     * activity, and the confirm handler sets it back to null.
     */
    private static AlertDialog protocolDialog;

    public static void checkUpdate(final Activity activity) {

        // Without a data connection the server check is skipped and only the agreement flow runs;
        // firstCheck is still true, so a later call can still query the server.
        boolean connected = NetUtils.hasDataConnection(activity);
        if (!connected) {
            showProtocolDialog(activity);
            return;
        }
        // Maps the build's app key to the product code sent to the server; any key not listed here
        // falls back to 1.
        int key = AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_SHCHILD ? 101 :
                (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_PUYIJIA ? 102 :
                        (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_TJYYGLD ? 103 :
                                (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_SHLY ? 104 :
                                        (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_NNZHYS ? 106 : 1))));
        DevelopmentEnvironment environment = EnvironmentSwitcher.environment;
        if (!firstCheck) {
            showProtocolDialog(activity);
            return;
        } else {
            firstCheck = false;
        }
        ApiClient.getInstance().create(MainHttpService.class)
                .checkVersion(key, 3, 1)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The observer is untyped, so the payload is cast to the response model
                        // before it is handled.
                        handleResponse((UpdateInfoResp) o);
                    }

                    public void handleResponse(@NonNull final UpdateInfoResp updateInfoResp) {
                        final String prgAddress = updateInfoResp.prgAddress;
                        downloadUrl = updateInfoResp.prgAddress;
                        final String md5 = updateInfoResp.md5;
                        downloadMd5 = updateInfoResp.md5;
                        final String version = updateInfoResp.version;
                        latestVersion = updateInfoResp.version;
                        int  updateStrategy = updateInfoResp.updateStrategy;
                        String updateContent = updateInfoResp.updateContent;
                        String minVersion = updateInfoResp.minVersion;

                        // 已经是最新版本，弹出隐私政策对话框
                        if (UpdateChecker.compareWithInstalledVersion(version) == 1 || UpdateChecker.compareWithInstalledVersion(version) == 0) {
                            // Reached when compareWithInstalledVersion gives 1 or 0, meaning the
                            // installed build is newer or equal, e.g. server '2.3.0' against
                            // installed '2.3.0' gives 0, so no update prompt is built.
                            showProtocolDialog(activity);
                            return;
                        }

                        boolean popflag = false;
                        // Read before the write below, so it holds the strategy-plus-version
                        // string stored by an earlier response, or empty on first run.
                        String lastVersionString= PreferenceHelper.getStringValue(AppConstants.PREFS_UPDATE, AppConstants.KEY_UPDATE_STRATEGY_VERSION, "");
                        // String.valueOf of an int is never empty, so this branch runs on every
                        // response: it stores strategy and version joined, e.g. strategy 1 with
                        // version '2.3.0' gives '12.3.0', and starts out wanting the prompt.
                        if(!TextUtils.isEmpty(String.valueOf(updateStrategy))){
                            PreferenceHelper preferenceHelper=new PreferenceHelper(activity,AppConstants.PREFS_UPDATE);
                            preferenceHelper.putString(AppConstants.KEY_UPDATE_STRATEGY_VERSION,String.valueOf(updateStrategy)+version);
                            popflag=true;
                        }

                        // Strategy 1 is prompted once per version: if the previous response
                        // already stored '1' plus this same version, e.g. '12.3.0' again for
                        // '2.3.0', the prompt is suppressed.
                        if( ("1"+version).equals(lastVersionString)&& (("1"+version).equals(String.valueOf(updateStrategy)+version))){
                            popflag=false;
                        }
                        // Same path the download below writes to, so a file here means this
                        // version was fetched before; with strategy 1 that brings the prompt back
                        // even after it was suppressed.
                        File file=new File(AppBootstrap.getInstance().getCacheDir2() + "/selrozo_doctor.apk" + version);
                        if(file.exists() && ("1"+version).equals(String.valueOf(updateStrategy)+version)){
                            popflag=true;
                        }
                        //比较当前版本号和提供的最低版本号，如果小于最低版本号则强制更新
                        if (!StringUtils.isEmpty(minVersion) && compareWithInstalledVersion(minVersion) == -1) {
                            // Forcing strategy 2 is what removes the postpone button further down,
                            // e.g. minVersion '2.0.0' against installed '1.9.8' compares as -1 and
                            // lands here.
                            updateStrategy = 2;
                            popflag = true;
                        }
                        // When no prompt is due, the flow moves straight on to the agreement
                        // dialog.
                        if (!popflag) {
                            showProtocolDialog(activity);
                            return;
                        } else {
                            final UpdateDialog dialog = new UpdateDialog(activity);

                            dialog.setVersion(version);

                            if (!TextUtils.isEmpty(updateContent)) {
                                // Splits on the two literal characters slash and n, not a newline,
                                // and prefixes each item with a colored bold number, e.g. 'Fix
                                // A/nFix B' becomes '1.Fix A' and '2.Fix B' with the HTML tags
                                // around each number.
                                String[] tips = updateContent.split("/n");
                                // Needed because content made only of separators splits into an
                                // empty array, as split drops trailing empty strings.
                                if (tips.length > 0) {
                                    for (int j = 1; j <= tips.length; j++) {
                                        tips[j - 1] = "<font color=\"#1CC4AD\"><i><strong>" + j + ".</i></strong></font>" + tips[j - 1];
                                    }
                                    dialog.setContents(tips);
                                }
                            }
                            // Not cancelable, so this dialog closes only through its buttons.
                            dialog.setCancelable(false);
                            // The emptiness test always passes for an int, so only strategy 2
                            // decides: with 2 the user gets no way to postpone.
                            if(!TextUtils.isEmpty(String.valueOf(updateStrategy)) && !"2".equals(String.valueOf(updateStrategy))){
                                dialog.setNegativeButton("以后再说", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        showProtocolDialog(activity);
                                    }
                                });
                            }
                            dialog.setPositiveButton("立即更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The empty second argument is the version-file URL; the
                                    // target path matches the one checked above, so a finished
                                    // download is found on the next check.
                                    UpdateDownloader downloader = new UpdateDownloader(prgAddress, "",
                                            AppBootstrap.getInstance().getCacheDir2() + "/selrozo_doctor.apk" + version,
                                            activity.getApplicationContext(), md5);
                                    downloader.startDownloadService();
                                    dialog.dismiss();
                                    ToastHelper.showResourceInContext(activity, R.string.apk_download_hint, Toast.LENGTH_LONG);
                                    // Closing the activity leaves the rest to the started update
                                    // service, which downloads and launches the install itself.
                                    activity.finish();
                                }
                            });
                            dialog.show();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Errors fall back to the agreement flow, the same as an up-to-date
                        // result.
                        LogUtils.e("error");
                        showProtocolDialog(activity);
                    }
                });

    }

    /**
     * 弹出隐私政策对话框
     *
     * @param activity
     */
    public static void showProtocolDialog(final Activity activity) {
        // No signed-in doctor, no mobile number, or the Nnzhys environment skip the agreement and
        // go straight to MarkPrompter.check; the single | evaluates both sides, so environment is
        // read whenever a doctor exists.
        if(AppSession.doctor==null || (AppSession.doctor.mobile ==null |EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys))){
            MarkPrompter.check(activity);
            return;
        }
        // agreementStatus 1 means already accepted, whether it came with the session or was set by
        // a successful confirm below.
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().agreementStatus == 1) {
            MarkPrompter.check(activity);
            return;
        }
        // Reuses the existing dialog only for the same activity; one owned by a different activity
        // is replaced, not shown.
        if (protocolDialog != null && protocolDialog.getOwnerActivity() == activity) {
            protocolDialog.show();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.view_protocol_dialog, null);
        protocolDialog = new ConfirmDialog.AlertDialogBuilder(activity, com.hyphenate.easeui.R.style.Herily_Theme_Dialog_Alert).setCancelable(false).create();
        protocolDialog.setOwnerActivity(activity);
        protocolDialog.setView(view);
        // Feature requests have to come before show(), which installs the dialog's content.
        protocolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        protocolDialog.show();
        TextView protocol = (TextView) view.findViewById(R.id.tv_protocol);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(activity, "http://agreement.example/service-agreement-doctor.html", activity.getResources().getString(R.string.xieyititle));
            }
        });
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dropped before the server call, so a later call builds a fresh
                // one; if the call fails, agreementStatus stays unset and the dialog appears again
                // on the next call.
                MarkPrompter.check(activity);
                protocolDialog.dismiss();
                protocolDialog = null;
                ApiClient.getInstance().create(LoginService.class).updateAgreeStatus(AppSession.doctor.loginId, "" + AppSession.doctor.getUrt(), SystemUtils.getDeviceId(activity)).compose(RxSchedulers.ioToMain()).subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        //同意
                        onAgreeSuccess((String) o);
                    }

                    public void onAgreeSuccess(String s) {
                        // Updating the session copy is what makes later showProtocolDialog calls
                        // skip the dialog without another server round trip.
                        AppSession.getInstance().getLoginUser().getBody().getProperties().agreementStatus = 1;
                    }

                    @Override
                    public void onError(Throwable e) {
                        //同意失败
                        LogUtils.e("updateAgreeStatus error");
                        Toast.makeText(activity.getApplicationContext(), "同意协议提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Applied after show(): 70% of each screen dimension, e.g. a 1080 by 1920 display gives a
        // 756 by 1344 dialog.
        Window dialogWindow = protocolDialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高

        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
        p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(p);
    }

    /**
     * 比较当前版本号和参数版本号
     *
     * @return <ul>
     * <li>1：当前版本号 > 参数版本号</li>
     * <li>0：版本相等</li>
     * <li>-1：当前版本号 < 参数版本号</li>
     * </ul>
     */
    public static int compareWithInstalledVersion(String version) {
        // Reads the installed versionName and compares the argument with it segment by segment as
        // integers, answering from the installed side, e.g. argument '2.10.0' against installed
        // '2.9.5' gives -1 because 10 beats 9 in the second segment.
        PackageManager packageManager = AppBootstrap.getInstance().getContext().getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(AppBootstrap.getInstance().getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String localVersion = packInfo.versionName;
        String[] v1 = version.split("\\.");
        String[] v2 = localVersion.split("\\.");

        // 版本号段数小的值
        int min = 0;
        // 版本号段数大的值
        int max = 0;
        // 当前版本号段数
        int installedLength = 0;
        // 参数版本号段数
        int versionLength = 0;
        // 先取值的数组
        String[] longerParts = null;
        // 后取值的数组
        String[] shorterParts = null;
        // longerParts is whichever has more segments, with the argument winning ties;
        // installedLength > versionLength therefore tells whether data1 came from the installed
        // version, and every result below flips on it.
        if (v2.length > v1.length) {
            min = v1.length;
            max = v2.length;

            installedLength = v2.length;
            versionLength = v1.length;

            longerParts = v2;
            shorterParts = v1;
        } else {
            min = v2.length;
            max = v1.length;

            installedLength = v2.length;
            versionLength = v1.length;

            longerParts = v1;
            shorterParts = v2;
        }

        // Every segment visited is parsed with Integer.valueOf, so a part such as '1-beta' throws
        // NumberFormatException.
        for (int i = 0; i < max; i++) {

            // 取第一个数组的当前段
            int data1 = Integer.valueOf(longerParts[i]);

            // Past the shorter one's end, the side with more segments ranks higher without its
            // extra values being compared, e.g. argument '2.1.0' against installed '2.1' gives -1.
            if (i >= min) {
                // 较短的版本号已比较完成
                if (installedLength > versionLength) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                // 取第二个数组的当前段
                int data2 = Integer.valueOf(shorterParts[i]);

                if (data1 > data2) {
                    if (installedLength > versionLength) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (data1 < data2) {
                    if (installedLength > versionLength) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }

        }

        // Only reached when both have the same number of segments and all of them are equal.
        return 0;
    }

    /**
     * 比较参数1 和 参数2
     *
     * @return <ul>
     * <li>1：参数2 > 参数1</li>
     * <li>0：版本相等</li>
     * <li>-1：参数2 < 参数1</li>
     * </ul>
     */
    public static int compareVersions(String version, String version2) {
        // Same algorithm with the second argument in the installed role, so 1 means version2 is
        // higher, e.g. ('2.3', '2.10') gives 1 since 10 beats 3.
        String[] v1 = version.split("\\.");
        String[] v2 = version2.split("\\.");

        // 版本号段数小的值
        int min = 0;
        // 版本号段数大的值
        int max = 0;
        // 参数2段数
        int version2Length = 0;
        // 参数1段数
        int versionLength = 0;
        // 先取值的数组
        String[] longerParts = null;
        // 后取值的数组
        String[] shorterParts = null;
        // version2Length and versionLength get the same values in both branches; only which array
        // is read first changes.
        if (v2.length > v1.length) {
            min = v1.length;
            max = v2.length;

            version2Length = v2.length;
            versionLength = v1.length;

            longerParts = v2;
            shorterParts = v1;
        } else {
            min = v2.length;
            max = v1.length;

            version2Length = v2.length;
            versionLength = v1.length;

            longerParts = v1;
            shorterParts = v2;
        }

        for (int i = 0; i < max; i++) {

            // 取第一个数组的当前段
            int data1 = Integer.valueOf(longerParts[i]);

            // As above, extra segments decide by count alone, so ('2.1', '2.1.0') gives 1.
            if (i >= min) {
                // 较短的版本号已比较完成
                if (version2Length > versionLength) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                // 取第二个数组的当前段
                int data2 = Integer.valueOf(shorterParts[i]);

                if (data1 > data2) {
                    if (version2Length > versionLength) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (data1 < data2) {
                    if (version2Length > versionLength) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }

        }

        // Equal only with matching segment counts and values.
        return 0;
    }
}
