/*
 * A started Service that spawns one logcat process, limited to this app's pid and with
 * time-stamped lines, and kills it in onDestroy. Files go to a log folder under the external cache
 * directory, or under the internal cache when there is no external one.
 */
package com.android.sys.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 后台服务：把本进程的 logcat 输出写到外部缓存目录的 log 文件夹（logcat_时间.txt），
 * 服务停止时结束。
 */
public class LogcatUtil extends Service {

    private Process process;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls reuse the running process; only the first start, or one
        // after a failed spawn, starts logcat.
        if (process == null) {
            File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            File dir = new File(base, "log");
            dir.mkdirs();
            String name = "logcat_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".txt";
            File file = new File(dir, name);
            try {
                process = new ProcessBuilder("logcat", "-v", "time", "-f", file.getAbsolutePath(),
                        "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
            } catch (IOException e) {
                // no logcat binary (e.g. on a JVM): nothing to record
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance has no process yet, so it starts a new log file.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        super.onDestroy();
    }
}
