/*
 * Requests Android runtime permissions through the AndPermission library, showing an optional
 * rationale dialog first and retrying once after an ordinary denial. requestPermission and
 * requestPermissions run the same flow for one permission or for an array. PermissionBuilder, made
 * by forPermission or forPermissions, collects the activity and callback and picks one of them.
 * The PermissionCallback object carries the attempt count across the retry and at the end receives
 * true or false.
 */
package com.syteza.ngaridoctor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import com.android.sys.utils.StringUtils;

import java.util.List;

public class PermissionUtils {

    /**
     * Receives the outcome of one request flow: true when the permission is held at the end, false
     * otherwise.
     */
    public abstract static class PermissionCallback {
        /**
         * Attempts made with this callback, raised at the start of each request; onFailed retries
         * only while it is 1. Reusing one callback for a later request carries the count over, so
         * that request gets no retry.
         */
        int requestCount;

        public abstract void call(Boolean granted);
    }

    /**
     * Ready-made arrays for forPermissions; the storage array also includes READ_PHONE_STATE.
     */
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public static final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private static final SimpleArrayMap<String, Integer> permissionVersions = new SimpleArrayMap<>(8);
    private static volatile int requestCode = -1;

    static {
        permissionVersions.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        permissionVersions.put("android.permission.BODY_SENSORS", 20);
        permissionVersions.put("android.permission.READ_CALL_LOG", 16);
        permissionVersions.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        permissionVersions.put("android.permission.USE_SIP", 9);
        permissionVersions.put("android.permission.WRITE_CALL_LOG", 16);
        permissionVersions.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        permissionVersions.put("android.permission.WRITE_SETTINGS", 23);
    }

    public static void requestPermission(final Activity activity, final String permission,
                                         final String rationale, final boolean openSettings,
                                         final PermissionCallback callback) {
        // Counted before the request starts: the first attempt makes it 1 and the retry makes it
        // 2. A null callback fails here before anything is shown.
        callback.requestCount++;
        // Every request from this helper uses code 100, so results cannot be told apart by request
        // code.
        com.yanzhenjie.permission.AndPermission.with(activity)
                .requestCode(100)
                .permission(new String[]{permission})
                .rationale(new com.yanzhenjie.permission.RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final com.yanzhenjie.permission.Rationale executor) {
                        // If the permission already passes this check, executor.cancel() runs at once
                        // and no dialog is shown.
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(activity, new String[]{permission})) {
                            executor.cancel();
                            return;
                        }

                        // With an empty rationale, executor.resume() runs at once. The dialog's confirm
                        // button takes the same path, and its refuse button calls executor.cancel().
                        if (StringUtils.isEmpty(rationale)) {
                            executor.resume();
                            return;
                        }

                        // The dialog is titled "get permission" with the buttons "OK" and
                        // "refuse". Dismissing it without a button calls neither resume nor
                        // cancel.
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(activity)
                                .setTitle("获取权限")
                                .setMessage(rationale)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        dialog1.cancel();
                                        executor.resume();
                                    }
                                })
                                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        dialog1.cancel();
                                        executor.cancel();
                                    }
                                }).show();
                    }
                })
                .callback(new com.yanzhenjie.permission.PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Re-checks the list the library passes with AndPermission.hasPermission
                        // rather than trusting onSucceed alone, and reports that result.
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(activity, deniedPermissions)) {
                            callback.call(true);
                        } else {
                            callback.call(false);
                        }
                        com.orhanobut.logger.Logger.d("onSucceed" + deniedPermissions.toString());
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Checks run in order. A permission held after all reports true. One
                        // marked always denied opens the settings dialog (request code 400) if
                        // openSettings is set, then reports false. A second failed attempt reports
                        // false. Otherwise the whole flow runs again, rationale included.
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(activity, new String[]{permission})) {
                            callback.call(true);
                        } else if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            if (openSettings) {
                                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(activity, 400).show();
                            }
                            callback.call(false);
                        } else if (callback.requestCount > 1) {
                            callback.call(false);
                        } else {
                            // The recursion stops because this call raises requestCount to 2,
                            // which the branch above turns into false on the next failure.
                            requestPermission(activity, permission, rationale, openSettings, callback);
                        }
                        com.orhanobut.logger.Logger.d("onFailed" + deniedPermissions.toString());
                    }
                }).start();
    }

    /**
     * Same flow as requestPermission, but the initial check and the onFailed check pass the whole
     * array to hasPermission.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions,
                                          final String rationale, final boolean openSettings,
                                          final PermissionCallback callback) {
        callback.requestCount++;
        com.yanzhenjie.permission.AndPermission.with(activity)
                .requestCode(100)
                .permission(permissions)
                .rationale(new com.yanzhenjie.permission.RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final com.yanzhenjie.permission.Rationale executor) {
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(activity, permissions)) {
                            executor.cancel();
                            return;
                        }

                        if (StringUtils.isEmpty(rationale)) {
                            executor.resume();
                            return;
                        }

                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(activity)
                                .setTitle("获取权限")
                                .setMessage(rationale)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        dialog1.cancel();
                                        executor.resume();
                                    }
                                })
                                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        dialog1.cancel();
                                        executor.cancel();
                                    }
                                }).show();
                    }
                })
                .callback(new com.yanzhenjie.permission.PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(activity, deniedPermissions)) {

                            callback.call(true);

                        } else {
                            callback.call(false);
                        }
                        com.orhanobut.logger.Logger.d("onSucceed" + deniedPermissions.toString());
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(activity, permissions)) {
                            callback.call(true);
                        } else if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            if (openSettings) {
                                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(activity, 400).show();
                            }
                            callback.call(false);
                        } else if (callback.requestCount > 1) {
                            callback.call(false);
                        } else {
                            // Retries with the whole array, including any permissions granted in
                            // the first round.
                            requestPermissions(activity, permissions, rationale, openSettings, callback);
                        }
                        com.orhanobut.logger.Logger.d("onFailed" + deniedPermissions.toString());
                    }
                }).start();
    }

    /**
     * Collects the arguments for one request. rationale and openSettings have no setters, so
     * request() passes null and false, and the settings dialog is never opened from here.
     */
    public static class PermissionBuilder {
        private Activity activity;
        private String permission;
        private String[] permissions;
        private String rationale;
        private boolean openSettings;
        private PermissionCallback callback;

        /**
         * Leaves permissions null, so request() takes the single-permission path.
         */
        public PermissionBuilder(String permission) {
            this.permission = permission;
        }

        /**
         * Leaves permission null, so request() sends the array to requestPermissions.
         */
        public PermissionBuilder(String[] permissions) {
            this.permissions = permissions;
        }

        public PermissionBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PermissionBuilder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Chooses the path by whether the single permission is empty. setActivity and setCallback
         * must be called first, since a null callback fails as soon as the request starts.
         */
        public void request() {
            if (StringUtils.isEmpty(this.permission)) {
                PermissionUtils.requestPermissions(this.activity, this.permissions, this.rationale, this.openSettings, this.callback);
            } else {
                PermissionUtils.requestPermission(this.activity, this.permission, this.rationale, this.openSettings, this.callback);
            }
        }
    }

    /**
     * Entry point for one permission, as in
     * forPermission(Manifest.permission.CAMERA).setActivity(activity).setCallback(cb).request().
     */
    public static PermissionBuilder forPermission(String permission) {
        return new PermissionBuilder(permission);
    }

    public static PermissionBuilder forPermissions(String[] permissions) {
        return new PermissionBuilder(permissions);
    }
}
