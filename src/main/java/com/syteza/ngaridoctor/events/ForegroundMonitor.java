/*
 * Tracks whether the app is in the foreground by watching every activity's resume, pause and
 * create callbacks, and tells registered listeners when the app goes foreground, goes background
 * or is first created from saved state. A pause does not report background at once: it schedules a
 * check 500 ms later, and a resume before then cancels it, so switching between activities stays
 * silent. The resume, the pending check and the delayed runnable share the inForeground and paused
 * flags. init or getInstance must run once, on a thread with a Looper, because the Handler binds
 * to the creating thread's looper.
 */
package com.syteza.ngaridoctor.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Single process-wide instance, created and registered once by init.
     */
    private static ForegroundMonitor instance;

    /**
     * Listener that reports when the application is brought to a foreground or background state.
     */
    public interface Listener {

        /**
         * Invoked when the application is brought to a foreground state.
         */
        void onForeground();

        /**
         * Invoked when the application is sent to a background state.
         */
        void onBackground();

        /**
         * Invoked when the first created activity comes with a saved state.
         */
        void onRestore();
    }

    /**
     * Starts false so that the very first resume counts as a transition and notifies listeners.
     */
    private boolean inForeground = false;
    private boolean paused = true;

    private Handler handler = new Handler();
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * The one pending background check; each pause replaces it and each resume cancels it.
     */
    private Runnable backgroundCatch;

    /**
     * Registers the callbacks only on the first call; later calls return the existing instance and
     * ignore the Application passed in.
     */
    public static ForegroundMonitor init(Application application) {
        if (instance == null) {
            instance = new ForegroundMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Lazily initialises from the context's application context, and throws IllegalStateException
     * if that is not an Application.
     */
    public static ForegroundMonitor getInstance(Context ctx) {
        if(instance == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application)appContext);
            } else {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }

        return instance;
    }

    /**
     * No duplicate check, so a listener added twice is notified twice; the copy-on-write list lets
     * listeners be added while a notification loop is running.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cancelling the pending check here is what hides activity switches: when A pauses and B
        // resumes within 500 ms, the background check never runs.
        paused = false;

        boolean wasBackground = !inForeground;
        inForeground = true;
        if (backgroundCatch != null)
            handler.removeCallbacks(backgroundCatch);

        // Only a background-to-foreground transition notifies; a resume while already foreground
        // only logs.
        if (wasBackground) {
            Log.i(TAG, "went foreground");

            // the first notification is scheduled instead of being delivered directly
            if(firstResume) {
                // The first foreground notification is posted to the main thread, so listeners get
                // it after this resume callback returns; firstResume is then cleared and later
                // transitions notify synchronously.
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        notifyForeground();
                    }
                });
                firstResume = false;
            }else{
                notifyForeground();
            }
        } else {
            Log.i(TAG, "still foreground");
        }

    }

    /**
     * Each listener is wrapped in its own try/catch so one throwing listener does not stop the
     * rest.
     */
    private void notifyForeground(){
        for (final Listener l: listeners) {
            try {
                l.onForeground();
            } catch (Exception e) {
                Log.e(TAG, "Listener threw exception!", e);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (backgroundCatch != null)
            handler.removeCallbacks(backgroundCatch);
        backgroundCatch = new Runnable(){
            public void run() {
                // Reports background only if still marked foreground, no resume happened since
                // this pause, and SystemUtils also says the app is not in front; otherwise state
                // stays unchanged until the next pause schedules another check.
                if (inForeground && paused && !SystemUtils.isAppInForeground(AppBootstrap.getInstance().getContext())) {
                    inForeground = false;
                    Log.i(TAG, "went background");
                    for (final Listener l: listeners) {
                        try {
                            l.onBackground();
                        } catch (Exception e) {
                            Log.e(TAG, "Listener threw exception!", e);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        };
        // The 500 ms window is the grace period in which a following resume cancels this check.
        handler.postDelayed(backgroundCatch, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Fires onRestore at most once, and only when the first created activity carries saved
        // state; that activity is not added to activityCount.
        if(savedInstanceState != null && !restored && activityCount == 0){
            restored = true;
            for (final Listener l: listeners) {
                try {
                    l.onRestore();
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }

        }else{
            activityCount++;
        }
    }

    /**
     * Cleared after the first foreground notification is scheduled.
     */
    boolean firstResume = true;
    /**
     * Number of created activities, excluding the one that triggered onRestore.
     */
    int activityCount;
    boolean restored;

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static final String TAG = "com.syteza.ngaridoctor.g.a";
}
