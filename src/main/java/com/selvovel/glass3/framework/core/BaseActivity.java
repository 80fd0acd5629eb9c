/*
 * Activity base that gives each instance its own worker thread and a main-thread Handler for short
 * Toast messages. onCreate starts the worker looper. onPause cancels any queued or visible toast
 * through cancelPending. onDestroy quits the worker looper. The toast and toastTask fields are
 * read and cleared only on the main thread.
 */
package com.selvovel.glass3.framework.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Base activity.
 */
public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    // Handy variable for executing code in main thread.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Thread mainThread = mainHandler.getLooper().getThread();
    // Handy variable for executing code in worker thread, this variable is lazy-loaded.
    // It is also released in {@link onDestroy}.
    @Nullable
    private Handler workerHandler;
    @SuppressWarnings("FieldCanBeLocal")
    private long workerThreadId = -1;

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check stops a repeated onCreate on the same instance from starting a second
        // worker thread. The id is read from the looper's own thread, so it names the thread that
        // runs workerHandler's messages.
        if (workerHandler == null) {
            workerHandler = ThreadHandler.create(TAG);
            workerThreadId = workerHandler.getLooper().getThread().getId();
        }
    }

    @Override
    protected void onPause() {
        // Pending toast work is dropped before the superclass pauses, so a queued toast is not
        // posted after the activity leaves the foreground.
        cancelPending();
        super.onPause();
    }

    @CallSuper
    @Override
    protected synchronized void onDestroy() {
        if (workerHandler != null) {
            try {
                // quit() ends the worker loop and drops any messages still queued. Nulling the
                // field lets a later onCreate build a fresh worker.
                workerHandler.getLooper().quit();
            } catch (Exception e) {
                // ignored.
            }
            workerHandler = null;
        }
        super.onDestroy();
    }

    @MainThread
    public final void removeCallbacks(Runnable what) {
        // Returns early on null so that cancelPending can pass a toastTask that was never set.
        if (what == null) {
            return;
        }
        mainHandler.removeCallbacks(what);
    }

    @MainThread
    protected void cancelPending() {
        removeCallbacks(toastTask);
        toastTask = null;
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Holder for toast text.
     */
    private Toast toast;
    private ActivityToastTask toastTask;


    /**
     * Helper class for showing message box via Toast.
     */
    private final class ActivityToastTask implements Runnable {
        @StringRes
        int toastResId;
        Object toastArgs;
        BaseActivity owner;

        @Override
        public void run() {
            // Cancelling the previous toast first keeps at most one toast from this activity on
            // screen. Any failure, including a null owner, is swallowed, so nothing is shown.
            try {
                if (owner.toast != null) {
                    owner.toast.cancel();
                    owner.toast = null;
                }
                // toastArgs becomes the single format argument. For example, a resource "%1$d
                // items" with toastArgs 3 shows "3 items". With null args, the resource text is
                // shown unformatted.
                if (toastArgs != null) {
                    String text = owner.getString(toastResId, toastArgs);
                    owner.toast = Toast.makeText(owner, text, Toast.LENGTH_SHORT);
                } else {
                    owner.toast = Toast.makeText(owner, toastResId, Toast.LENGTH_SHORT);
                }
                owner.toast.show();
            } catch (Exception e) {
                // ignored.
            }
        }
    }
}
