package com.selvovel.glass3.framework.core;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

/**
 * Base service.
 */
public abstract class BaseService extends Service {

    private static final String TAG = BaseService.class.getSimpleName();

    // Handy variable for executing code in main thread.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is bound to the main looper's thread whatever thread constructs the service.
     */
    private final Thread mainThread = mainHandler.getLooper().getThread();
    private long threadId = -1;


}
