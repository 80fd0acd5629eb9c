/*
 * Keeps the signalling socket alive with a job that reschedules itself. Each run, unless the user
 * closed the connection, schedules the next run about four minutes later. With a network and no
 * call in progress, a run sends a joinRoom ping for the logged-in doctor and marks pingSent. If a
 * later run finds pingSent still set, it closes and reopens the socket on a worker thread.
 * inCallMode and pingSent are public static flags, and inCallMode is only read here.
 */
package com.normeno.videochat;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppSession;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.SocketConnectionManager;

import java.util.Random;

/**
 * 周期性的Job，用于保持心跳，发出的心跳包未收到回应时断开socket并重连，由系统负责调度。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CheckAliveSchedualService extends JobService {

    public static boolean inCallMode = false; //当前是否在聊天或者视频会话中
    /**
     * Only set true after joinRoom is sent, and nothing in this class clears it, so if it is still
     * true on the next run the job treats that as a missing reply.
     */
    public static boolean pingSent = false;   // 是否发送了检测心跳的数据包
    @Override
    public boolean onStartJob(final JobParameters params) {

        LogUtils.i("do some job" + params.getJobId());

        // Returning false without scheduling ends the chain, because each run schedules the next
        // one itself.
        if (SocketConnectionManager.getInstance().isClosedByUser()) {
            LogUtils.i("User is unregistered.");
            return false; //不再调度下次Job
        }

        if (SystemUtils.isNetworkConnected()) {  //有网络情况
            if (inCallMode){
                LogUtils.i("In call mode.");
                scheduleNextJob();
                return false;
            }
            if (!pingSent){
                if (AppSession.doctor != null){
                    VideoCallManager.getInstance().callClient.joinRoom(AppSession.doctor.getMobile());
                    pingSent = true;
                }
            }else {
                LogUtils.i("Ping is send but no pong received.");
                //pong没回来就把socket连接断掉重连，在子线程中执行
                scheduleNextJob();
                // Returning true tells the system the job continues on this worker thread.
                // jobFinished with false then ends it without a system retry, since the next run
                // is already scheduled.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SocketConnectionManager.getInstance().closeSocket();
                        SocketConnectionManager.getInstance().reconnect();
                        jobFinished(params, false);
                    }
                }).start();
                return true;
            }
        }

        //完成前先调度下次Job
        scheduleNextJob();
        return false;
    }

    private void scheduleNextJob(){
        LogUtils.i("schedualForN.");
        JobScheduler jobScheduler =(JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The id is a random value from 0 to 29, and scheduling with an id that is already pending
        // replaces that job. The delay is 4*60*1000 = 240000 ms. The deadline of 260000 ms lets
        // the job run even if the network constraint is still unmet.
        JobInfo.Builder jobInfoNUGAT = new JobInfo.Builder(Math.abs(new Random().nextInt(30)), new ComponentName(getApplicationContext().getPackageName(), CheckAliveSchedualService.class.getName()));
        jobInfoNUGAT.setMinimumLatency(4 * 60 * 1000);
        jobInfoNUGAT.setOverrideDeadline(4 * 60 * 1000 + 20 * 1000);
        jobInfoNUGAT.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0). A failure is only logged, and
        // the self-rescheduling chain stops there.
        if (jobScheduler.schedule(jobInfoNUGAT.build()) <= 0){
            LogUtils.w("JobSchedual start failed.");
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to retry a job it stops early.
        return false;
    }
}
