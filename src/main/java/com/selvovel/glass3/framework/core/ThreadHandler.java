/*
 * Handler whose looper runs on a newly started, named HandlerThread, so posted work runs off the
 * main thread.
 */
package com.selvovel.glass3.framework.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * @Description: 自定义Handler，生成自定义Looper的Handler（不是主线程的），可以创建实例并执行自定义代码
 * <p>
 * 说明：创建实例，可以用ThreadHandler.create(TAG)
 * <p>
 */
public class ThreadHandler extends Handler {


    public static final ThreadHandler create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper() waits until the started thread has prepared its looper, so the handler is
        // bound to a live loop.
        return new ThreadHandler(thread.getLooper());
    }

    // private the constructor
    private ThreadHandler(Looper looper) {
        super(looper);
    }

}
