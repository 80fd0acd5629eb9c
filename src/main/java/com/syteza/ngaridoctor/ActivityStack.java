/*
 * Keeps a process-wide list of weak references to activities and offers ways to finish, find or
 * count them by exact class. After init, lifecycle callbacks append each newly created activity to
 * the end of the list and drop it when it is destroyed. List order is therefore creation order,
 * and the last entry is treated as the top. The finish helpers only call finish() and never remove
 * entries themselves; entries leave through onActivityDestroyed. All class checks compare
 * getClass() exactly, so subclasses never match.
 */
package com.syteza.ngaridoctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.android.sys.utils.CollectionUtils;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 通过弱引用记录已创建的Activity，并提供按类型销毁、查找的方法
 */

public class ActivityStack {

    /**
     * Needs appContext set by init first, because it casts that context to Application to register
     * the callbacks.
     */
    private static void registerLifecycleCallbacks() {
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Adds an entry on every creation. An activity also passed to push appears twice,
                // and remove later drops both copies because it keeps scanning after a match.
                activityRefs.add(new WeakReference<>(activity));
                LogUtils.e("onActivityCreated SYS");
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                remove(activity);
            }
        });
    }

    private static Context appContext;
    /**
     * Ordered oldest first. Weak references let finished activities be garbage collected even if
     * remove never runs, which leaves entries whose get() returns null.
     */
    private static List<WeakReference<Activity>> activityRefs = new LinkedList<>();

    /**
     * Each call registers a further callback set, so calling this twice would record every later
     * activity twice.
     */
    public static void init(Context baseContext) {
        appContext = baseContext.getApplicationContext();

        registerLifecycleCallbacks();
    }

    public static void push(Activity activity) {
        activityRefs.add(new WeakReference<>(activity));
    }

    /**
     * Walks the whole list instead of stopping at the first match. It removes every entry pointing
     * at current, plus entries whose activity was collected, destroyed or finishing, and keeps the
     * rest in order.
     */
    public static void remove(Activity current) {
        Iterator<WeakReference<Activity>> iter = activityRefs.iterator();
        while (iter.hasNext()) {
            Activity activity = iter.next().get();
            if (activity == null) {
                iter.remove();
                continue;
            }
            if (current != activity) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    iter.remove();
                    continue;
                }
                continue;
            }
            iter.remove();
        }
    }

    /**
     * An exception thrown while finishing ends the loop and is only printed. Activities already
     * finishing are skipped.
     */
    public static void finishAll() {
        try {
            for (WeakReference<Activity> activityRef : activityRefs) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing())
                    activity.finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * 销毁除activityClass类型以外的所有Activity
     */
    public static void finishAllExcept(Class<? extends Activity> activityClass) {
        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity activity = activityRef.get();
            if (activity != null && activity.getClass() != activityClass && !activity.isFinishing())
                activity.finish();
        }
    }

    //    销毁所有该类型的实例
    public static void finishActivities(Class<?> activityClass) {
        try {
            for (WeakReference<Activity> activityRef : activityRefs) {
                Activity activity = activityRef.get();
                if (activity != null && activity.getClass() == activityClass) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁(activityClass, stopClass)之间的所有Activity
     */
    public static void finishUntil(Class<? extends Activity> activityClass, Class<? extends Activity> stopClass) {
        // Finishes only entries strictly after the first activityClass match and before the first
        // stopClass instance. With list A, B, C, S, D and arguments (A, S), B and C are finished.
        // If a stopClass instance comes before any activityClass, nothing is finished.
        boolean finish = false;

        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity activity = activityRef.get();
            if (activity == null)
                continue;

            if (activity.getClass() == stopClass)
                break;

            if (finish)
                activity.finish();

            if (activity.getClass() == activityClass)
                finish = true;
        }

    }

    /**
     * 销毁[start, stop]之间的所有Activity，遇到stop时总会销毁它并停止
     */
    public static void finishBetween(Class<? extends Activity> start, Class<? extends Activity> stop) {
        // Unlike finishUntil, start itself is finished. The first stop instance is finished and
        // ends the loop even when no start was seen. With A, B, S, D and arguments (A, S), the
        // activities A, B and S are finished.
        boolean finish = false;

        for (WeakReference<Activity> weakRef : activityRefs) {
            Activity activity = weakRef.get();
            if (activity == null)
                continue;

            if (activity.getClass() == start)
                finish = true;

            if (finish)
                activity.finish();

            if (activity.getClass() == stop) {
                if (!activity.isFinishing())
                    activity.finish();
                break;
            }
        }

    }

    /**
     * 销毁从start（含）开始之后的所有Activity
     */
    public static void finishFrom(Class<? extends Activity> start) {
        boolean finish = false;

        for (WeakReference<Activity> weakRef : activityRefs) {
            Activity activity = weakRef.get();
            if (activity == null)
                continue;

            if (activity.getClass() == start)
                finish = true;

            if (finish) {
                activity.finish();
            }
        }

    }

    /**
     * 销毁stop（首次出现，不含）之后的所有Activity
     */
    public static void finishBefore(Class<? extends Activity> stop) {
        // Finishes every entry after the first stop instance, but not that instance itself. Once
        // set, the flag stays set, so later stop instances are finished too.
        boolean finish = false;

        for (WeakReference<Activity> weakRef : activityRefs) {
            Activity activity = weakRef.get();
            if (activity == null)
                continue;

            Class<? extends Activity> activityClass = activity.getClass();
            if (finish)
                activity.finish();

            if (activityClass == stop)
                finish = true;
        }

    }

    public static boolean hasActivity(Class<? extends Activity> activityClass) {
        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity val = activityRef.get();
            if (val != null && val.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }

    /**
     * 销毁所有activityClass类型的实例
     */
    public static void finishInstances(Class<? extends Activity> activityClass) {
        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity activity = activityRef.get();
            if (activity != null && activity.getClass() == activityClass)
                activity.finish();
        }
    }

    //    获取栈顶实例
    public static Activity getTopActivity() {
        // Returns the referent of the newest entry, which is null if that activity has been
        // collected. Earlier live entries are not consulted.
        if (CollectionUtils.isNotEmpty(activityRefs)) {
            return activityRefs.get(activityRefs.size() - 1).get();
        }
        return null;
    }

    //    获取最后一个匹配的实例
    public static Activity findActivity(Class<? extends Activity> activityClass) {
        // Scans to the end, so the newest matching instance wins.
        Activity result = null;
        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity val = activityRef.get();
            if (val != null && val.getClass() == activityClass) {
                result = val;
            }
        }
        return result;
    }

    public static int countActivities(Class<? extends Activity> activityClass) {
        int count = 0;
        // The hasActivity pre-check only skips the counting loop when there is no match. The count
        // itself comes from the second pass.
        boolean hasActivity = hasActivity(activityClass);
        if (hasActivity) {
            for (WeakReference<Activity> activityRef : activityRefs) {
                Activity activity = activityRef.get();
                if (activity != null && activity.getClass() == activityClass)
                    count++;
            }

        }
        return count;
    }

    /**
     * 将Activity 置顶
     *
     * @param activity
     * @param forceCheck 为true时才将所在task移到前台
     */
    public static void bringToFront(Activity activity, boolean forceCheck) {
        // Moves the whole task only when three conditions hold: forceCheck is true, the API level
        // is KitKat or newer, and the activity is not its task's root. Otherwise nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !activity.isTaskRoot() && forceCheck) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
            manager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }
}
