/*
 * Downloads the update package on a background thread, shows progress in an ongoing notification
 * and installs the file once its MD5 matches. onBind copies URL, target path and MD5 from the
 * binding intent into fields that UpdateBinder.startDownload reads, so binding has to happen
 * before the download starts. If the target file already matches the MD5 it is installed without
 * downloading; otherwise DownloadCallback redraws notification 0 as bytes arrive and checks the
 * MD5 on another thread after success. The file is deleted on a mismatch or a 416 response. The
 * service stops itself after success, failure or cancellation.
 */
package com.syteza.ngaridoctor.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.utils.Md5Utils;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 更新服务
 *
 */
public class UpdateService extends Service {

    private NotificationManager notificationManager;
    private Notification notification;

    private Context context = this;

    private String apkUrl;
    private String verUrl;
    private String fileTarget;
    private String md5;

    private UpdateBinder binder;


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new UpdateBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            fileTarget = intent.getStringExtra("fileTarget");
            md5 = intent.getStringExtra("md5");
            apkUrl = intent.getStringExtra("urlapk");
            // A null or empty URL becomes empty, and surrounding whitespace is trimmed before the
            // download uses it.
            apkUrl = StringUtils.isEmpty(apkUrl) ? "" : apkUrl.trim();
            verUrl = intent.getStringExtra("urlver");
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    } // end onDestroy

    /**
     * 生成通知栏
     */
    private void showDownloadNotification() {
        // Builds the notification without posting it; onLoading posts it under id 0 and reads the
        // notification field, so this has to run first.
        long when = System.currentTimeMillis();
        notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("更新应用")
                .setWhen(when)
                .build();//绘制通知
        // 点击不消失
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // 绘制视图
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_download_notification_layout);
        contentView.setTextViewText(R.id.name, getString(R.string.apk_download_hint));

        // onLoading edits this same RemoteViews and posts the notification again.
        notification.contentView = contentView;
    }

    /**
     * 安装应用
     */
    private void installApk() {
        File file = new File(fileTarget);
        // A missing file ends the install without any message.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // NEW_TASK is needed to start an activity from a service context, and the read grant lets
        // the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // 定制Binder
    public class UpdateBinder extends Binder {

        public void startDownload() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 启用Looper
                    Looper.prepare();
                    // Looper.prepare gives this worker thread a Looper, which Handler-based code
                    // called from it needs.
                    final HttpUtils httpUtils = new HttpUtils();
                    // A file already at the target with the expected MD5, such as one from an
                    // earlier finished download, is installed without downloading again.
                    if(Md5Utils.checkFileMd5(fileTarget,md5)){
                        installApk();
                    }else {
                        showDownloadNotification();
                        // The notification is built first because onLoading reads it for every
                        // progress update.
                        httpUtils.download(apkUrl, fileTarget,true,true, new DownloadCallback());
                    }
                }
            }).start();
        }

    }

    /**
     * 文件下载回调
     */
    public class DownloadCallback extends RequestCallBack<File> {

        /**
         * Private constructor: only UpdateService code creates these callbacks.
         */
        private DownloadCallback() {}

        @Override
        public void onStart() {

        }

        @Override
        public void onCancelled() {
            // Id 0 matches the id used by notify in onLoading.
            notificationManager.cancel(0);
            stopSelf();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            RemoteViews contentView = notification.contentView;
            // Percentage is computed in double math, so large byte counts cannot overflow, e.g.
            // 3145728 of 10485760 bytes gives 30.
            if (current < total) {
                // 绘制通知进度
                int progress = (int) (current*1.0/total * 100);
                contentView.setTextViewText(R.id.tv_progress, progress + "%");
                contentView.setProgressBar(R.id.progressbar, 100, progress, false);
            } else {
                // At or past total the bar is full and the flags are replaced, which drops the
                // ongoing flag and lets the notification be cancelled on tap.
                contentView.setProgressBar(R.id.progressbar, 100, 100, false);
                notification.flags = Notification.FLAG_AUTO_CANCEL;// 下载完毕自动消失
            }
            notificationManager.notify(0, notification);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            notificationManager.cancel(0);

            // Hashing the whole file runs on its own thread rather than in the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 启用Looper
                    Looper.prepare();
                    // 校验文件的MD5，判断下载是否完全
                    if (Md5Utils.checkFileMd5(fileTarget, md5)) {
                        installApk();
                    } else {
                        // A mismatching file is deleted so the next attempt downloads from
                        // scratch; the toast is posted to the main looper.
                        SystemUtils.deleteFile(fileTarget);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showResourceInContext(getApplicationContext(), R.string.download_updateapk_illegal, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    // Runs whether the install was launched or the file was rejected, ending the
                    // started service.
                    stopSelf();
                }
            }).start();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // 416：请求的范围无效，删除本地文件
            if (416 == error.getExceptionCode()) {
                // Removing the partial file means the next attempt requests the whole file instead
                // of the same invalid range.
                SystemUtils.deleteFile(fileTarget);
            }
            notificationManager.cancel(0);

            // As in onSuccess, the toast is posted to the main looper before the service stops.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showResourceInContext(getApplicationContext(), R.string.download_updateapk_failed, Toast.LENGTH_LONG);
                }
            });

            stopSelf();
        }
    }
}
