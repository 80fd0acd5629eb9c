/*
 * Packs the update's package URL, version-file URL, local target path and MD5 into an intent,
 * starts UpdateService with it and binds to it once. The constructor appends a '?ver=' query built
 * from the current time in yyyyMMddHHmmss form to the version-file URL only; the package URL is
 * passed on unchanged. Once bound, the connection tells the service to begin downloading and
 * unbinds right away, and the service keeps running because it was also started.
 */
package com.syteza.ngaridoctor.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 版本更新控制类，启动下载服务
 * 需传入：应用程序在服务端的地址，版本文件在服务端的地址，应用程序在本地所在的路径，上下文，应用文件md5
 */
public class UpdateDownloader {

    private String unusedText1 = "";
    private String unusedText2 = "";
    private String unusedText3 = "";
    private String apkUrl = "";// 服务器上apk文件（即应用程序）的网络路径
    private String verUrl = "";// 服务器上版本文件的网络路径

    private String fileTarget = "";// 应用程序所在本地路径及文件名
    private String md5 = "";//服务器上的应用文件md5，用于完整性校验
    private Context context;// 应用程序上下文

    private final String configFileName = "ver.cfg";

    private int state = 0;// 完成标志
    private int errorCode = 0;// 错误代码

    /**
     * 构造方法
     *
     * @param urlapk     服务器上apk文件（即应用程序）的网络路径
     * @param urlver     服务器上版本文件的网络路径
     * @param fileTarget 应用程序所在本地路径及文件名
     * @param context    上下文
     * @param md5        应用文件md5
     */
    public UpdateDownloader(String urlapk, String urlver, String fileTarget, Context context, String md5) {

        // 加上一个请求时间戳
        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("ver=");
        sb.append(df.format(new Date()));
        String timeStamp = sb.toString();

        this.apkUrl = urlapk;
        // UpdateChecker passes an empty version-file URL, so in that flow verUrl holds only the
        // query string.
        this.verUrl = urlver + timeStamp;
        this.context = context;
        this.fileTarget = fileTarget;
        this.md5 = md5;
    }

    /**
     * 启动下载服务，获取下载对象
     */
    public void startDownloadService() {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("urlapk", this.apkUrl);
        intent.putExtra("urlver", this.verUrl);
        intent.putExtra("fileTarget", this.fileTarget);
        intent.putExtra("md5", this.md5);

        // Started before binding so the service outlives the short binding below; the same intent
        // carries the extras that the service's onBind reads.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * ServiceConnection，serviceConnection建立后，获取binder对象，用于操作下载过程
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unbinding right after the call is possible because the download runs on the
            // service's own thread and the service stays started.
            UpdateService.UpdateBinder binder = (UpdateService.UpdateBinder) service;
            binder.startDownload();
            context.unbindService(this);
        }
    };
}
